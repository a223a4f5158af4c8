/*
 * Turns register and unregister calls into starts of GCMRegistrationService, each with its own
 * action string. The Context given to the constructor is the one that starts the service; the
 * Context passed to each call is ignored. checkDevice asks Google Play services whether they are
 * usable and throws when the answer is anything but SUCCESS.
 */
package android.plugin.game.v68.push.internal.registrar;

import android.content.Context;
import android.content.Intent;
import android.plugin.game.v68.push.GCMRegistrationService;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Registers through GCM: GCMRegistrationService does the work.
 */
public class PushRegistrarGCM implements PushRegistrar {
    private final Context mContext;

    public PushRegistrarGCM(Context context) {
        mContext = context;
    }

    @Override
    public void checkDevice(Context context) throws Exception {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != GooglePlayServicesUtil.SUCCESS) {
            throw new Exception("Google Play services are not available");
        }
    }

    @Override
    public void registerPW(Context context) {
        start(GCMRegistrationService.REGISTER_ACTION);
    }

    @Override
    public void unregisterPW(Context context) {
        start(GCMRegistrationService.UNREGISTER_ACTION);
    }

    /**
     * Both calls share this method, so they differ only in the action the service receives.
     */
    private void start(String action) {
        Intent intent = new Intent(mContext, GCMRegistrationService.class);
        intent.setAction(action);
        mContext.startService(intent);
    }
}
