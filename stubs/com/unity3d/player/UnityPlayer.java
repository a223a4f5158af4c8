// Stand-in for the Unity engine, which loads this plug-in in the game. Each message that the
// plug-in sends to Unity is logged under the tag "Unity", so a run or a test reads what Unity gets.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity calls the GameObject's method.
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
