/*
 * Static helpers for the socket connection. They hold no state between calls.
 */
package android.plugin.game.v68.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Helpers for the socket connection: packet decoding and the service state.
 */
public class Utility {

    /**
     * Gunzips a server packet and reads it as UTF-8 text.
     */
    public static String processResponsesGZIp(byte[] data) throws IOException {
        // The output grows as needed, so any unzipped size fits. Data without a gzip header makes
        // the GZIPInputStream constructor throw an IOException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream. It returns 0 only for an empty buffer,
            // which this 4096-byte buffer never is.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Reads two bytes as a big-endian signed short.
     */
    public static short byteArrayToShort(byte[] bytes) {
        // Masking the low byte stops its sign from spreading into the high bits. Example: {0x01,
        // 0xFF} gives 0x01FF, which is 511, and {0xFF, 0xFF} gives -1. An array shorter than two
        // bytes throws.
        return (short) ((bytes[0] << 8) | (bytes[1] & 0xFF));
    }

    /**
     * Tells whether the given service is running in this app.
     */
    public static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the class name alone. Since Android 8 this list holds only the calling app's
        // own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
