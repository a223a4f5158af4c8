/*
 * Device helpers: a manufacturer check, and a random id for each install that is kept in private
 * SharedPreferences.
 */
package android.plugin.game.v68.push.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class DeviceUtils {
    private static final String DEVICE_UUID = "device_uuid";

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * An id made on first use and kept for as long as the app stays installed.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push.device", Context.MODE_PRIVATE);
        String uuid = prefs.getString(DEVICE_UUID, null);
        // Only the first call on an install makes the id. The method is synchronized and commit
        // writes the value before the lock is released, so two threads in this process never
        // create two different ids.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }
}
