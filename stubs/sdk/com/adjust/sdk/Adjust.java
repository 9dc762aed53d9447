// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), with no attribution server: getAdid answers
// null, and each tracked event is written to the app's log (tag "Adjust") and printed.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static String getAdid() {
        return null;
    }

    /**
     * Nothing is sent, unlike Adjust.
     */
    public static void trackEvent(AdjustEvent event) {
        String line = "trackEvent " + event.eventToken
                + (event.revenue != null ? " revenue " + event.revenue + " " + event.currency : "")
                + (event.callbackParameters.isEmpty() ? "" : " callbackParameters " + event.callbackParameters);
        Log.i("Adjust", line);
        System.out.println("Adjust " + line);
    }
}
