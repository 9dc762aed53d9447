// Stand-in for the Tapjoy SDK's entry point (com.tapjoy.Tapjoy): connect succeeds on the main looper
// for a non-empty SDK key; no network.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static TJVideoListener sVideoListener;
    private static boolean sConnected = false;

    public static boolean isConnected() {
        return sConnected;
    }

    /**
     * The flag is ignored here, while the Tapjoy SDK turns on its debug logging with it.
     */
    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sConnected = !TextUtils.isEmpty(sdkKey);
                if (listener == null) {
                    return;
                }
                if (sConnected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
        return true;
    }

    public static void setVideoListener(TJVideoListener listener) {
        sVideoListener = listener;
    }
}
