/*
 * When the instance ID token is refreshed, starts GCMRegistrationService with REGISTER_ACTION so a
 * new token is fetched, stored and reported.
 */
package android.plugin.game.v68.push;

import android.content.Intent;
import android.plugin.game.v68.push.internal.utils.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "GCMInstanceIDListenerService";

    @Override
    public void onTokenRefresh() {
        Log.debug(TAG, "onTokenRefresh");

        Intent intent = new Intent(this, GCMRegistrationService.class);
        intent.setAction(GCMRegistrationService.REGISTER_ACTION);
        startService(intent);
    }
}
