package com.dralerix.melteno.template;

import android.util.Log;

import java.util.Map;

/** Records analytics events, with their parameters, in the app's log. */
public class DDAnalytics {

    private static final String TAG = "DDAnalytics";

    /**
     * params may be null; then only the event name is logged.
     */
    public static void onEvent(String event, Map<String, Object> params) {
        Log.i(TAG, event + (params != null ? " " + params : ""));
    }
}
