// Stand-in for the AdColony SDK's entry point (com.adcolony.sdk.AdColony): called members only, no network.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static AdColonyRewardListener sRewardListener;
    private static String sVersion = "";

    /** Version stays empty until the first configure. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        sVersion = "stand-in";
        return true;
    }

    public static String getSDKVersion() {
        return sVersion;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    /** A non-empty zone fills on the main looper; an empty one reports no fill. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        // Any non-empty zone fills, and no request goes out, unlike AdColony, which asks its ad
        // server.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                }
            }
        });
        return true;
    }
}
