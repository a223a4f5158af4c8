/*
 * Gathers every message that UnityPlayer logged under its tag, as Robolectric's ShadowLog recorded
 * it, and lets a test wait for one. await rescans the whole log every 10 ms for 500 rounds and
 * matches by prefix, so a caller can pass just the start of a message.
 */
package android.plugin.game.v68;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the plug-in sent to Unity: the UnityPlayer stand-in logs each message.
 */
public class UnityLog {
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits up to five seconds for a message, sent from any thread, and returns it. */
    public static String await(String message) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String sent : messages()) {
                if (sent.startsWith(message)) return sent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity never got " + message + ", only " + messages());
    }
}
