/*
 * Receives GCM push messages and turns their "message" and "url" fields into a notification
 * through the shared HandlerNotification instance.
 */
package android.plugin.game.v68.push;

import android.os.Bundle;
import android.plugin.game.v68.push.internal.utils.Log;
import android.plugin.game.v68.push.notiservice.HandlerNotification;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * The type Gcm listener service.
 */
public class GCMListenerService extends GcmListenerService {
    /**
     * The constant TAG.
     */
    private static final String TAG = GCMListenerService.class.getName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.info(TAG, "Received message: " + ((data == null) ? "<null>" : data.toString()) + " from: " + from);

        try {
            // A null bundle throws here and lands in the catch, which only logs it. A missing key
            // yields null, which is passed on unchanged.
            String message = data.getString("message");
            String url = data.getString("url");

            android.util.Log.d(TAG, "From: " + from);
            android.util.Log.d(TAG, "Message: " + message);
            android.util.Log.d(TAG, "URL: " + url);

            sendNotification(message, url);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    private void sendNotification(String message, String url) {
        // Both setters run on the same shared handler instance before updateNotification is
        // called.
        HandlerNotification.getInstance(getApplicationContext()).setMsg(message);
        HandlerNotification.getInstance(getApplicationContext()).setUrl(url);
        HandlerNotification.getInstance(getApplicationContext()).updateNotification();
    }
}
