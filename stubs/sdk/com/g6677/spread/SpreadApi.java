// Stand-in for the spread (cross-promotion) SDK's SpreadApi: preparing the alerts presents one, reported to the delegate.
package com.g6677.spread;

import android.os.Handler;
import android.os.Looper;

public class SpreadApi {

    private static SpreadApi sInstance;
    /** The delegate that reports go to: the last SpreadApiDelegate made. */
    SpreadApiDelegate delegate;

    public static synchronized SpreadApi getInstance() {
        if (sInstance == null) {
            sInstance = new SpreadApi();
        }
        return sInstance;
    }

    /** The alert (nothing is drawn here) is presented on the main looper: normalAlertIsPresented. */
    public void prepareToShowAlerts() {
        final SpreadApiDelegate d = delegate;
        if (d != null) {
            new Handler(Looper.getMainLooper()).post(d::normalAlertIsPresented);
        }
    }
}
