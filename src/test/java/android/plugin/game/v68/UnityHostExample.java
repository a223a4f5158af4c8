/*
 * Runs the game's calls in order and prints what Unity would receive. First comes the socket round
 * trip through NetworkManagerProxy and RemoteService against a local GameServer. Then come push
 * setup, GCM registration and one incoming push shown as a notification. Last come the emulator
 * check and the signing-key hash. The message property feeds both the data sent to the server and
 * the app's installed signature, so the printed hash changes with it.
 */
package android.plugin.game.v68;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.plugin.game.v68.push.GCMListenerService;
import android.plugin.game.v68.push.GCMRegistrationService;
import android.plugin.game.v68.push.PushManager;
import android.plugin.game.v68.pushplugin.PushNotificationProxy;
import android.plugin.game.v68.service.RemoteService;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import java.nio.charset.StandardCharsets;

/**
 * Plays Unity's part: what the game does with the plug-in, printed as it happens. Robolectric
 * plays Android's, but for running the services whose start it records and for installing what a
 * device would have. Run it with: mvn -q test -Dtest=UnityHostExample -Dmessage=...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playUnity() throws Exception {
        String message = System.getProperty("message", "hello from Unity");
        PackageInfo device = new PackageInfo();
        device.packageName = app.getPackageName();
        // Uses the message bytes as the signature, so getHashKey has something to hash.
        device.signatures = new Signature[] {new Signature(message.getBytes(StandardCharsets.UTF_8))};
        shadowOf(app.getPackageManager()).installPackage(device);
        PackageInfo playServices = new PackageInfo();
        // Makes Google Play services appear installed to checks that look for that package.
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);

        GameServer server = new GameServer();
        NetworkManagerProxy network = NetworkManagerProxy.instance();
        network.setContext(app);
        network.setListenerName("Network");
        network.onConnectServer(server.getHost(), server.getPort());
        // Runs the recorded start by hand, and the awaits below then wait on the real connection.
        Robolectric.buildService(RemoteService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        network.sendData(message.getBytes(StandardCharsets.UTF_8));
        print(UnityLog.await("Network.OnConnectedSuccess"));
        print(UnityLog.await("Network.OnReceiveData"));
        // Stopping the server first makes the disconnect a close from the server's side, which the
        // client reports.
        server.stop();
        print(UnityLog.await("Network.OnDisconnectServer"));

        // The project id passed here is the same as the from extra of the push sent below.
        PushManager.initializePushManager(app, "1234");
        PushManager push = PushManager.getInstance(app);
        PushNotificationProxy.instance().setListenerName("Push");
        push.onStartup(app);
        push.registerForPushNotifications();
        // Runs the registration service on the intent recorded by registerForPushNotifications,
        // which leads to OnRegisterEvent.
        Robolectric.buildIntentService(GCMRegistrationService.class, shadowOf(app).getNextStartedService()).handleIntent();
        print(UnityLog.await("Push.OnRegisterEvent"));
        // The url extra makes a tap on the notification open that address, which the loop prints
        // through getDataString.
        Intent gcm = new Intent().putExtra("from", "1234").putExtra("message", message).putExtra("url", "https://game.test/");
        Robolectric.buildService(GCMListenerService.class, gcm).create().startCommand(0, 1);
        // Prints every posted notification. With multi mode off by default, there is at most one,
        // under id 0.
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification shown: " + shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " -> " + shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        }

        System.out.println("Running on an emulator: " + CommonHelper.instance().isRunningOnEmulator(app));
        // trim drops the line break at the end of the Base64 text.
        System.out.println("Signing-key hash: " + CommonHelper.instance().getHashKey(app).trim());
    }

    private static void print(String unityMessage) {
        System.out.println("Unity got " + unityMessage);
    }
}
