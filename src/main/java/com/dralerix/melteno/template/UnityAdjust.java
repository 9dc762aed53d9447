/*
 * Static entry points for tracking analytics events with the Adjust SDK. Each tracking method
 * builds its AdjustEvent inside a Runnable and passes it to loadHandlerPostMethod on the game
 * handler from PubShareService, so nothing is sent until that handler runs it. Only the
 * advertising id is read directly, without that step.
 */
package com.dralerix.melteno.template;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdjust {

    /**
     * Returns whatever Adjust reports at the time of the call, with no handler step in between.
     */
    public static String adjustGetAdid() {
        return Adjust.getAdid();
    }

    public static void adjustTrackEvent(final String eventToken) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        // eventToken is final so the Runnable can still read it after this method has returned.
        Runnable r = new Runnable() {
            public void run() {
                AdjustEvent event = new AdjustEvent(eventToken);
                Adjust.trackEvent(event);

            }
        };
        act.loadHandlerPostMethod(r);
    }

    public static void adjustTrackEventRevenue(final String eventToken, final double amount, final String currency) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                AdjustEvent event = new AdjustEvent(eventToken);
                // amount and currency go to the event as given, with no checks or rounding here.
                event.setRevenue(amount, currency);
                Adjust.trackEvent(event);

            }
        };
        act.loadHandlerPostMethod(r);
    }

    public static void adjustTrackEventCallback(final String eventToken, final String callbackParameters) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();

        Runnable r = new Runnable() {
            public void run() {
                AdjustEvent event = new AdjustEvent(eventToken);
                // The length check skips null, empty and two-character input such as "{}", and the
                // event is still tracked with no parameters.
                if (callbackParameters != null && callbackParameters.length() > 2) {
                    try {
                        // Each top-level key becomes one callback parameter. A parse error or a
                        // failing getString stops the loop at that key, keeps the parameters
                        // already added, and still tracks the event below.
                        JSONObject jsonObject = new JSONObject(callbackParameters);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.getString(key);
                            event.addCallbackParameter(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Adjust.trackEvent(event);

            }
        };
        act.loadHandlerPostMethod(r);
    }

}
