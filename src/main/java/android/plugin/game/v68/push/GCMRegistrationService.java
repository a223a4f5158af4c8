/*
 * Runs push registration work on an IntentService worker thread, dispatching each intent by its
 * action to fetch a GCM token, delete it, or show a local notification. Registration reads the
 * project ID from RegistrationPrefs, asks InstanceID for a token, then saves it and passes it to
 * PushNotificationProxy. Deregistration deletes the token and clears the saved ID. Both lock on
 * the same TAG string, so they never run at the same time.
 */
package android.plugin.game.v68.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.plugin.game.v68.push.internal.utils.Log;
import android.plugin.game.v68.push.internal.utils.RegistrationPrefs;
import android.plugin.game.v68.push.notiservice.HandlerNotification;
import android.plugin.game.v68.pushplugin.PushNotificationProxy;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registration intent service.
 */
public class GCMRegistrationService extends IntentService {
    /**
     * The constant REGISTER_ACTION.
     */
    public static final String REGISTER_ACTION = "com.tdc.plugin.push.gcm.intent.REGISTER";
    /**
     * The constant UNREGISTER_ACTION.
     */
    public static final String UNREGISTER_ACTION = "com.tdc.plugin.push.gcm.intent.UNREGISTER";
    /**
     * The constant LOCAL_NOTIFICATION_ACTION.
     */
    public static final String LOCAL_NOTIFICATION_ACTION = "com.tdc.plugin.push.local.NOTIFICATION";

    /**
     * The constant TAG.
     */
    private static final String TAG = "GCMRegistrationService";
    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    private void register() {
        synchronized (TAG) {
            Context context = getApplicationContext();
            InstanceID instanceID = InstanceID.getInstance(this);
            // The same stored project ID is used as the sender both when the token is requested
            // and when it is deleted.
            String projectID = RegistrationPrefs.getProjectId(context);
            String token = null;

            try {
                // On an IOException the token stays null, so it is logged and nothing is stored or
                // reported.
                token = instanceID.getToken(projectID, "GCM", null);

            } catch (IOException e) {
                Log.error(TAG, "GCM registration failed: " + e.getLocalizedMessage());
            }

            // Only a non-null token is saved and reported, and it is saved to RegistrationPrefs
            // before PushNotificationProxy receives it.
            if (token != null) {
                Log.debug(TAG, "GCM registration token received");

                RegistrationPrefs.setRegistrationId(context, token);
                PushNotificationProxy.instance().onRegisterEvent(token);
            }
        }
    }

    private void unregister() {
        synchronized (TAG) {
            Context context = getApplicationContext();
            InstanceID instanceID = InstanceID.getInstance(this);
            String projectID = RegistrationPrefs.getProjectId(context);

            try {
                instanceID.deleteToken(projectID, "GCM");

                Log.debug(TAG, "GCM deregistration success");

                // The stored ID is cleared only after deleteToken returns; if deleteToken throws
                // an IOException, the saved ID stays.
                RegistrationPrefs.clearRegistrationId(context);
            } catch (IOException e) {
                Log.error(TAG, "GCM deregstration error");
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored. An unknown action is logged, and any exception from a handler
        // is logged rather than thrown.
        if (intent != null) {
            try {
                Log.noise(TAG, "Intent action = " + intent.getAction());

                String action = intent.getAction();

                if (REGISTER_ACTION.equals(action)) {
                    register();
                } else if (UNREGISTER_ACTION.equals(action)) {
                    unregister();
                } else if (LOCAL_NOTIFICATION_ACTION.equals(action)) {
                    generateLocalNotification(intent);
                } else {
                    Log.error(TAG, "Unrecognized action");
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    }

    /**
     * Generate local notification int.
     *
     * @param intent the intent
     * @return the int
     */
    public final int generateLocalNotification(Intent intent) {
        // Reads the "message" and "url" extras, which are null when absent, into the shared
        // handler before updating the notification; the return value is always 3.
        HandlerNotification handler = HandlerNotification.getInstance(getApplicationContext());
        handler.setMsg(intent.getStringExtra("message"));
        handler.setUrl(intent.getStringExtra("url"));
        handler.updateNotification();
        return 3;
    }
}
