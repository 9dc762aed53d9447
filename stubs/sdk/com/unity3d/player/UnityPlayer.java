// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view where the
// game would render, and UnitySendMessage printing each message that the Java side sends to C#.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1a, 0x23, 0x7e));
    }

    /**
     * Only prints here; Unity delivers it to the GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
