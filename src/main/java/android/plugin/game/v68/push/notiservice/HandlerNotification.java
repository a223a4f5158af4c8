/*
 * Posts one notification per push, built from the message, url and target class set just before.
 * The class is a lazily created singleton bound to the application context. onCreate creates the
 * channel and caches the NotificationManager, but updateNotification also works without it by
 * creating the channel on the spot. Each post reads the display switches from NotificationPrefs,
 * may wake the screen for a short time, and then appends the message to the push history.
 */
package android.plugin.game.v68.push.notiservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.plugin.game.v68.push.internal.utils.NotificationPrefs;
import android.text.TextUtils;

/**
 * Shows pushes as notifications, as NotificationPrefs sets: each its own or one replaced, with
 * the LED and the screen woken when set. A tap opens the url, else aClass, else the app.
 */
public class HandlerNotification {
    private static final String CHANNEL_ID = "push";
    private static final int SIMPLE_ID = 0;
    private static HandlerNotification instance;
    private final Context mContext;
    private NotificationManager notificationManager;
    /**
     * Counter for multi mode. It only grows from 0 within this process, so multi-mode pushes get
     * ids 1, 2, 3 and so on, while single mode always reuses 0 and replaces the previous
     * notification.
     */
    private int lastId = SIMPLE_ID;
    /**
     * msg, url and aClass stay set between pushes. A push that sets only msg reuses the url and
     * class left by the one before.
     */
    private String msg;
    private String url;
    private Class<?> aClass;

    private HandlerNotification(Context context) {
        mContext = context;
    }

    public static synchronized HandlerNotification getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton never
            // holds on to an activity.
            instance = new HandlerNotification(context.getApplicationContext());
        }
        return instance;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }

    public void onCreate() {
        notificationManager = createChannel();
    }

    public void onDestroy() {
        notificationManager = null;
    }

    private NotificationManager createChannel() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not duplicate it, so the fallback in
        // updateNotification can call this on every post.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName(), NotificationManager.IMPORTANCE_DEFAULT));
        return manager;
    }

    private CharSequence appName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
    }

    public synchronized void updateNotification() {
        // A push that starts the game's process comes before onCreate.
        NotificationManager manager = notificationManager != null ? notificationManager : createChannel();
        // A notification can't be posted without a small icon, so the system's default app icon is
        // used when the manifest declares none.
        int icon = mContext.getApplicationInfo().icon;
        Notification.Builder builder = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(appName())
                .setContentText(msg)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setAutoCancel(true);

        Intent tap;
        // Chooses the tap target in this order: a non-empty url opens as a VIEW intent, then the
        // given class, then the app's launch intent. If the launch intent is null, the
        // notification has no tap action.
        if (!TextUtils.isEmpty(url)) {
            tap = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (aClass != null) {
            tap = new Intent(mContext, aClass);
        } else {
            tap = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        }
        // The id is also the PendingIntent request code. In multi mode each notification therefore
        // keeps its own tap intent, while in single mode FLAG_UPDATE_CURRENT updates the one
        // shared PendingIntent.
        int id = NotificationPrefs.getMultiMode(mContext) ? ++lastId : SIMPLE_ID;
        if (tap != null) {
            // Starting an activity from a non-activity context needs a new task.
            tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(mContext, id, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (NotificationPrefs.getEnableLED(mContext)) {
            builder.setLights(NotificationPrefs.getLEDColor(mContext), 1000, 1000);
        }
        manager.notify(id, builder.build());

        if (NotificationPrefs.getLightScreenOnNotification(mContext)) {
            PowerManager power = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // The lock is acquired with a 3000 ms timeout and releases itself, so nothing here has
            // to release it.
            power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "plugin:push").acquire(3000);
        }
        // The message is recorded only after notify returns, so a push whose post throws is left
        // out of the history.
        NotificationPrefs.addPushHistory(mContext, msg);
    }
}
