/*
 * Decides whether the app runs on an emulator by matching Build properties against prefixes and
 * marks. The first match returns true.
 */
package android.plugin.game.v68.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the Build properties that the common emulators report.
 */
public class EmulatorDetector {
    private static final String[] EMULATOR_FINGERPRINTS = {"emulator", "sdk_gphone", "vbox"};
    private static final String[] EMULATOR_MODELS = {"google_sdk", "Emulator", "Android SDK built for", "sdk_gphone"};
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttVM_x86"};
    private static final String[] EMULATOR_MAKERS = {"Genymotion", "BlueStacks", "nox", "MuMu"};

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector();
    }

    public boolean detect() {
        // The checks run in order and stop at the first hit. The prefix checks on FINGERPRINT are
        // case-sensitive, while the array checks are not. BRAND and DEVICE must both start with
        // generic to count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || containsAny(Build.FINGERPRINT, EMULATOR_FINGERPRINTS)
                || containsAny(Build.MODEL, EMULATOR_MODELS)
                || containsAny(Build.HARDWARE, EMULATOR_HARDWARE)
                || containsAny(Build.MANUFACTURER, EMULATOR_MAKERS)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private static boolean containsAny(String value, String[] marks) {
        for (String mark : marks) {
            // Both sides are lowercased, so the mark Emulator also matches emulator, and a null
            // property never matches. Example: a HARDWARE value of ranchu contains the mark
            // ranchu, so this returns true.
            if (value != null && value.toLowerCase().contains(mark.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
