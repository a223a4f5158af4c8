/*
 * Passes push events to Unity. After a listener name is set, onRegisterEvent sends the
 * registration token to that object's OnRegisterEvent method.
 */
package android.plugin.game.v68.pushplugin;

import android.plugin.game.v68.push.internal.utils.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge from the push code to Unity. Events go by UnitySendMessage to the object named
 * through setListenerName.
 */
public class PushNotificationProxy {
    private static PushNotificationProxy instance = null;
    private String listenerName;

    /**
     * Created on the first call and shared after that, so a listener name set once applies to
     * every later event.
     */
    public static PushNotificationProxy instance() {
        if (instance == null) {
            instance = new PushNotificationProxy();
        }
        return instance;
    }

    public void setListenerName(String name) {
        Log.debug("PushNotificationProxy", "Listener name: " + name);
        this.listenerName = name;
    }

    public void onRegisterEvent(String token) {
        UnityPlayer.UnitySendMessage(listenerName, "OnRegisterEvent", token);
    }
}
