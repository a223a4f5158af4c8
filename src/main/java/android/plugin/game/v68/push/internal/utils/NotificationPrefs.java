/*
 * Keeps the display switches and the push history in one private SharedPreferences file, and every
 * setter writes synchronously with commit so that a read right afterwards sees the new value. The
 * history is a JSON array of strings stored under one key: it is read whole, appended to and
 * written back whole. HandlerNotification reads the switches for every push and appends each
 * message to the history.
 */
package android.plugin.game.v68.push.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * How pushes are shown, and the history of their messages.
 */
public class NotificationPrefs {
    private static final String PREFS = "push.notification";
    private static final String MULTI_MODE = "multi_mode";
    private static final String LIGHT_SCREEN = "light_screen";
    private static final String ENABLE_LED = "enable_led";
    private static final String LED_COLOR = "led_color";
    private static final String HISTORY = "history";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getMultiMode(Context context) {
        return prefs(context).getBoolean(MULTI_MODE, false);
    }

    public static void setMultiMode(Context context, boolean multiMode) {
        prefs(context).edit().putBoolean(MULTI_MODE, multiMode).commit();
    }

    public static boolean getLightScreenOnNotification(Context context) {
        return prefs(context).getBoolean(LIGHT_SCREEN, false);
    }

    public static void setLightScreenOnNotification(Context context, boolean lightScreen) {
        prefs(context).edit().putBoolean(LIGHT_SCREEN, lightScreen).commit();
    }

    public static boolean getEnableLED(Context context) {
        return prefs(context).getBoolean(ENABLE_LED, false);
    }

    public static void setEnableLED(Context context, boolean enable) {
        prefs(context).edit().putBoolean(ENABLE_LED, enable).commit();
    }

    public static int getLEDColor(Context context) {
        // With nothing saved the colour is white, so turning on the LED without choosing a colour
        // gives a white light.
        return prefs(context).getInt(LED_COLOR, Color.WHITE);
    }

    public static void setLEDColor(Context context, int color) {
        prefs(context).edit().putInt(LED_COLOR, color).commit();
    }

    /**
     * Parses the stored text into a new list on every call, and a missing key parses as an empty
     * array. If the stored text is not valid JSON the error is logged and an empty list is
     * returned.
     */
    public static synchronized ArrayList<String> getPushHistory(Context context) {
        ArrayList<String> history = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(prefs(context).getString(HISTORY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException e) {
            Log.exception(e);
        }
        return history;
    }

    public static synchronized void addPushHistory(Context context, String message) {
        // The read, the append and the clear share one lock, so two adds in this process can't
        // both read the old array and lose a message.
        ArrayList<String> history = getPushHistory(context);
        history.add(message);
        // Nothing limits the list, so the stored array grows by one entry per push until
        // clearPushHistory removes the key.
        prefs(context).edit().putString(HISTORY, new JSONArray(history).toString()).commit();
    }

    public static synchronized void clearPushHistory(Context context) {
        // Once the key is removed, getPushHistory falls back to its "[]" default.
        prefs(context).edit().remove(HISTORY).commit();
    }
}
