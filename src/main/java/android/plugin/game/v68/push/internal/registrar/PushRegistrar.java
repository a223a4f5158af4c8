/*
 * Lets callers check a device and then register or unregister it for pushes without knowing which
 * push service does the work.
 */
package android.plugin.game.v68.push.internal.registrar;

import android.content.Context;

/**
 * Registers the device with a push service.
 */
public interface PushRegistrar {
    /**
     * Throws when this device can't receive pushes.
     */
    void checkDevice(Context context) throws Exception;

    void registerPW(Context context);

    void unregisterPW(Context context);
}
