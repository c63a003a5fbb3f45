// Stand-in for Unity's UnityPlayer: messages to the engine are written to the log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logged here.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
