/*
 * Throws IllegalArgumentException naming the argument when it is null.
 */
package android.plugin.game.v68.push.internal.utils;

public class GeneralUtils {
    public static void checkNotNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
