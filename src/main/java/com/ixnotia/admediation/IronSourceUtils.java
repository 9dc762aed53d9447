/*
 * Records across the process whether IronSource.init has been called. initSDK rejects a null
 * activity or an empty key and otherwise returns true, whether or not this call was the one that
 * started the SDK.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceUtils {
    private static AtomicBoolean sInited = new AtomicBoolean(false);

    public static boolean isInited() {
        return sInited.get();
    }

    public static boolean initSDK(Activity activity, String appKey) {
        boolean result = false;

        if (activity != null && !TextUtils.isEmpty(appKey)) {
            result = true;
            // getAndSet lets only the first valid caller run init, even under concurrent calls;
            // any later app key is ignored.
            if (!sInited.getAndSet(true)) {
                IronSource.init(activity, appKey);
            }
        }

        return result;
    }
}
