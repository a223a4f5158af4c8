/*
 * Every line goes out under the single tag Plugin, with the caller's tag folded into the message
 * as a prefix. info, error and exception always write.
 */
package android.plugin.game.v68.push.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The plug-in's log over android.util.Log. Debug and noise lines are written only while the app
 * is debuggable; init tells that from the app's flags, and until then they are written.
 */
public class Log {
    private static final String TAG = "Plugin";
    private static boolean verbose = true;

    public static void init(Context context) {
        verbose = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String message) {
        // Example: debug("Push", "ok") writes "Push: ok" at debug level under the tag Plugin.
        if (verbose) android.util.Log.d(TAG, tag + ": " + message);
    }

    public static void noise(String tag, String message) {
        if (verbose) android.util.Log.v(TAG, tag + ": " + message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(TAG, tag + ": " + message);
    }

    public static void exception(Throwable e) {
        // Uses the Throwable overload so the stack trace is logged at error level under a fixed
        // message.
        android.util.Log.e(TAG, "Exception", e);
    }
}
