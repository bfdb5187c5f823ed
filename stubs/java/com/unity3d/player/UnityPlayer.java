// Stand-in for Unity's com.unity3d.player.UnityPlayer: the view the game draws in, and the way Java talks to the
// game's scripts. Here a message to the game is printed and logged, so that a run and a test can read it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String text = "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")";
        System.out.println(text);
        Log.i("UnityPlayer", text);
    }
}
