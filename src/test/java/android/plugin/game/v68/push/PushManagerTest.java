/*
 * Drives the push plug-in through Robolectric: registration, remote and local pushes, notification
 * modes and the startup check for Play services. Robolectric runs no service by itself, so each
 * test builds the one it needs on the test thread. It then reads the effects back from the token,
 * the push history, NotificationManager's shadow and the Unity log.
 */
package android.plugin.game.v68.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.plugin.game.v68.UnityLog;
import android.plugin.game.v68.push.notiservice.HandlerNotification;
import android.plugin.game.v68.pushplugin.PushNotificationProxy;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushManager pushManager;

    @Before
    public void setUp() {
        // Each test has a new application: the singletons must not keep the last one.
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HandlerNotification.class, "instance", null);
        PushManager.initializePushManager(app, "1234");
        pushManager = PushManager.getInstance(app);
        // Push is the game object every Unity message is addressed to, hence the "Push." prefix in
        // the awaited messages.
        PushNotificationProxy.instance().setListenerName("Push");
    }

    /** Runs the GCMRegistrationService start that the last call recorded. */
    private void runRegistrationService(String action) {
        // Takes the next recorded startService intent and checks that the last call asked for this
        // action.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        // handleIntent runs the service's work synchronously, so its effects are in place when
        // this returns.
        Robolectric.buildIntentService(GCMRegistrationService.class, intent).handleIntent();
    }

    @Test
    public void registrationSavesTheTokenAndTellsUnity() throws Exception {
        pushManager.registerForPushNotifications();
        runRegistrationService(GCMRegistrationService.REGISTER_ACTION);

        String token = PushManager.getPushToken(app);
        assertFalse(token.isEmpty());
        UnityLog.await("Push.OnRegisterEvent: " + token);

        // The test expects a new sender id to drop the saved token, so getPushToken then gives an
        // empty string.
        PushManager.initializePushManager(app, "5678");
        assertEquals("", PushManager.getPushToken(app));
    }

    @Test
    public void unregisterClearsTheToken() {
        pushManager.registerForPushNotifications();
        runRegistrationService(GCMRegistrationService.REGISTER_ACTION);
        pushManager.unregisterForPushNotifications();
        runRegistrationService(GCMRegistrationService.UNREGISTER_ACTION);
        assertEquals("", PushManager.getPushToken(app));
    }

    @Test
    public void onStartupNeedsPlayServices() throws Exception {
        // With no Play services package installed, GooglePlayServicesUtil reports SERVICE_MISSING,
        // and onStartup is expected to throw.
        assertThrows(Exception.class, () -> pushManager.onStartup(app));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        // A package with this name is all that GooglePlayServicesUtil looks for, so onStartup must
        // now return normally.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        pushManager.onStartup(app);
    }

    private List<Notification> push(String message, String url) {
        // The "from" of 1234 matches the sender set in setUp; GcmListenerService takes it out of
        // the extras and passes the rest as data.
        Intent intent = new Intent().putExtra("from", "1234").putExtra("message", message).putExtra("url", url);
        // The list returned holds every notification posted so far in this test, not only this
        // push's.
        Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushPostsANotificationAndGoesIntoTheHistory() {
        Notification shown = push("Hello", "https://game.test/news").get(0);

        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://game.test/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        assertEquals(Arrays.asList("Hello"), pushManager.getPushHistory());
        pushManager.clearPushHistory();
        assertEquals(0, pushManager.getPushHistory().size());
    }

    @Test
    public void notificationModesAndLed() {
        push("one", null);
        // In the default mode the second push must replace the first, leaving one notification.
        assertEquals(1, push("two", null).size());

        PushManager.clearNotificationCenter(app);
        PushManager.setMultiNotificationMode(app);
        PushManager.setEnableLED(app, true);
        PushManager.setColorLED(app, Color.RED);
        push("three", null);
        List<Notification> shown = push("four", null);
        // After clearing, multi mode keeps both pushes, and the second listed must carry the red
        // LED colour.
        assertEquals(2, shown.size());
        assertEquals(Color.RED, shown.get(1).ledARGB);
    }

    @Test
    public void aLocalNotificationIsShown() {
        // A local notification goes through GCMRegistrationService, not the GCM listener, yet is
        // expected in the same push history.
        Intent intent = new Intent(GCMRegistrationService.LOCAL_NOTIFICATION_ACTION).putExtra("message", "Local");
        Robolectric.buildIntentService(GCMRegistrationService.class, intent).handleIntent();
        assertEquals(Arrays.asList("Local"), pushManager.getPushHistory());
    }
}
