package android.plugin.game.v68.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.plugin.game.v68.push.internal.registrar.PushRegistrar;
import android.plugin.game.v68.push.internal.registrar.PushRegistrarGCM;
import android.plugin.game.v68.push.internal.utils.Config;
import android.plugin.game.v68.push.internal.utils.DeviceUtils;
import android.plugin.game.v68.push.internal.utils.GeneralUtils;
import android.plugin.game.v68.push.internal.utils.Log;
import android.plugin.game.v68.push.internal.utils.NotificationPrefs;
import android.plugin.game.v68.push.internal.utils.RegistrationPrefs;
import android.plugin.game.v68.push.notiservice.HandlerNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The type Push manager.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    /**
     * The Push registrar.
     */
    private PushRegistrar pushRegistrar;
    private Context mContext;

    private static PushManager instance = null;

    public interface RichPageListener {
        void onRichPageClosed();

        void onRichPageAction(String url);
    }

    public interface GetTagsListener {
        void onTagsReceived(Map tags);

        void onError(Exception exception);
    }

    public interface MergeUserCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Initialized Push Manager with project ID
     *
     * @param context   the context
     * @param projectID the project id
     */
    public static void initializePushManager(Context context, String projectID) {
        Context appContext = context.getApplicationContext();

        Log.init(appContext);

        String oldProjectID = RegistrationPrefs.getProjectId(appContext);

        if (!oldProjectID.equals(projectID)) {
            RegistrationPrefs.setForceRegister(appContext, true);
            RegistrationPrefs.clearRegistrationId(appContext);
        }

        RegistrationPrefs.setProjectId(appContext, projectID);
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static PushManager getInstance(Context context) {
        // Only the first call resolves the project ID and builds the instance. Later calls return
        // that instance and ignore their context.
        Context appContext = context.getApplicationContext();

        if (instance == null) {
            Log.init(appContext);

            Config config = Config.getInstance(appContext);
            String projectID = config.getProjectId();
            // The configured ID wins. The saved ID is used only when the config gives none.
            if (TextUtils.isEmpty(projectID)) {
                projectID = RegistrationPrefs.getProjectId(appContext);
            }

            // Amazon devices always get this ID, whatever the config or saved value says.
            if (DeviceUtils.isAmazonDevice()) {
                projectID = "AMAZON_DEVICE";
            }

            Log.info(TAG, "Project ID: " + projectID);

            String oldProjectID = RegistrationPrefs.getProjectId(appContext);

            if (!oldProjectID.equals(projectID)) {
                Log.info(TAG, "Project ID changed, clearing token");

                RegistrationPrefs.setForceRegister(appContext, true);
                RegistrationPrefs.clearRegistrationId(appContext);
            }

            RegistrationPrefs.setProjectId(appContext, projectID);

            // The instance keeps the application context, so it never holds on to an Activity.
            instance = new PushManager(appContext);
        }

        return instance;
    }

    /**
     * On startup.
     *
     * @param context     the context
     * @throws Exception the exception
     */
    public void onStartup(Context context) throws Exception {
        Context appContext = context.getApplicationContext();

        // pushRegistrar is set only on non-Amazon devices (see the constructor). If checkDevice
        // throws, the notification handler is not created.
        pushRegistrar.checkDevice(appContext);
        HandlerNotification.getInstance(getContext()).onCreate();

        if (context instanceof Activity) {
            Activity launchActivity = (Activity) context;
            Intent startingIntent = launchActivity.getIntent();
            if (startingIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            }
        }
    }

    /**
     * Gets push token.
     *
     * @param context the context
     * @return the push token
     */
    public static String getPushToken(Context context) {
        Context appContext = context.getApplicationContext();
        return RegistrationPrefs.getRegistrationId(appContext);
    }

    /**
     * Gets push notification hwid.
     *
     * @param context the context
     * @return the push notification hwid
     */
    public static String getPushNotificationHWID(Context context) {
        Context appContext = context.getApplicationContext();
        return DeviceUtils.getDeviceUUID(appContext);
    }

    /**
     * Private; getInstance is the only way to create an instance.
     */
    private PushManager(Context pContext) {
        GeneralUtils.checkNotNull(pContext, "context");
        mContext = pContext;
        if (DeviceUtils.isAmazonDevice()) {
            Log.info(TAG, "This is amazon device");
        } else {
            Log.info(TAG, "This is android device");
            pushRegistrar = new PushRegistrarGCM(pContext);
        }

    }

    public void onStart() {
        // mContext is the application context, so this passes the application context's class.
        HandlerNotification.getInstance(getContext()).setaClass(mContext.getClass());
    }

    public void onDestroy() {
        HandlerNotification.getInstance(getContext()).setaClass(null);
        HandlerNotification.getInstance(getContext()).onDestroy();
    }

    /**
     * Register for push notifications.
     */
    public void registerForPushNotifications() {
        // Registers only when no id is saved. This relies on getRegistrationId returning an empty
        // string, not null, when none is stored.
        if (RegistrationPrefs.getRegistrationId(mContext).equals("")) {
            try {
                pushRegistrar.registerPW(mContext);
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }

    /**
     * Unregister for push notifications.
     */
    public void unregisterForPushNotifications() {
        pushRegistrar.unregisterPW(mContext);
    }

    /**
     * Gets custom data.
     *
     * @param pushBundle the push bundle
     * @return the custom data
     */
    public String getCustomData(Bundle pushBundle) {
        // Returns the "u" extra, or null when the bundle is null or has no such key.
        String customDataString = null;

        if (pushBundle != null)
            customDataString = pushBundle.getString("u");

        return customDataString;
    }


    /**
     * Sets multi notification mode.
     *
     * @param context the context
     */
    public static void setMultiNotificationMode(Context context) {
        Context appContext = context.getApplicationContext();
        // The mode is stored as a preference. setSimpleNotificationMode stores false under the
        // same key.
        NotificationPrefs.setMultiMode(appContext, true);
    }

    /**
     * Sets simple notification mode.
     *
     * @param context the context
     */
    public static void setSimpleNotificationMode(Context context) {
        Context appContext = context.getApplicationContext();
        NotificationPrefs.setMultiMode(appContext, false);
    }

    /**
     * Sets light screen on notification.
     *
     * @param context      the context
     * @param lightsScreen the lights screen
     */
    public static void setLightScreenOnNotification(Context context, boolean lightsScreen) {
        Context appContext = context.getApplicationContext();
        NotificationPrefs.setLightScreenOnNotification(appContext, lightsScreen);
    }

    /**
     * Sets enable led.
     *
     * @param context the context
     * @param enable  the enable
     */
    public static void setEnableLED(Context context, boolean enable) {
        Context appContext = context.getApplicationContext();
        NotificationPrefs.setEnableLED(appContext, enable);
    }

    /**
     * Sets color led.
     *
     * @param context the context
     * @param color   the color
     */
    public static void setColorLED(Context context, int color) {
        Context appContext = context.getApplicationContext();
        NotificationPrefs.setLEDColor(appContext, color);
    }

    /**
     * Sets beacon background mode.
     *
     * @param context        the context
     * @param enableGeoNotif the enable geo notif
     */
    public static void setBeaconBackgroundMode(Context context, boolean enableGeoNotif) {

    }

    /**
     * Clear notification center.
     *
     * @param context the context
     */
    public static void clearNotificationCenter(Context context) {
        // cancelAll removes every notification this app has shown, not only the ones from push.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Gets push history.
     *
     * @return the push history
     */
    public ArrayList getPushHistory() {
        return NotificationPrefs.getPushHistory(mContext);
    }

    public void clearPushHistory() {
        NotificationPrefs.clearPushHistory(mContext);
    }
}
