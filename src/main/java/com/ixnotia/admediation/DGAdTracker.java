/*
 * Turns the analytics snapshot from DGAdAnalytics into per-placement and per-platform count events
 * sent through MeltenoUserTrack.traceAdEcpm. setEnableTrack and setIntervalMills are the controls:
 * each change stops the running DGAdTimer and, if tracking is on, builds a new one whose callback
 * is onCollect. onCollect reads two sections of the snapshot, "platforms" (placement, then
 * platform) and "placements", and sends only counts above zero. parseId derives the type ids
 * passed alongside each raw id. The timer, the enable flag and the interval are shared state with
 * no locking beyond getInstance.
 */
package com.ixnotia.admediation;

import com.lanvavo.diguogameshow.MeltenoUserTrack;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. While tracking is enabled, a DGAdTimer periodically collects ad
 * analytics and forwards every positive count to MeltenoUserTrack.traceAdEcpm.
 */
public class DGAdTracker {
    /**
     * Created lazily by getInstance and never reset here.
     */
    private static DGAdTracker		mInstance = null;

    /**
     * Default collection period: 60 * 1000 ms, one minute.
     */
    private static final long		sIntervalMills = 60 * 1000L;
    /**
     * Non-null only while collection runs; stopCollect invalidates and clears it.
     */
    private DGAdTimer				mTimer  = null;
    private boolean					mEnableTrack = false;
    private long					mIntervalMills = sIntervalMills;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized DGAdTracker getInstance() {
        if (null == mInstance) {
            mInstance = new DGAdTracker();
        }
        return mInstance;
    }

    public boolean isEnableTrack() {
        return mEnableTrack;
    }

    public void setEnableTrack(boolean enableTrack) {
        // The analytics switch is pushed on every call, even when the flag is unchanged and the
        // timer is left alone.
        DGAdAnalytics.getInstance().setAllowAnalysis(enableTrack);
        if (mEnableTrack != enableTrack) {
            mEnableTrack = enableTrack;
            // Stopping first means a change never leaves an older timer running; turning tracking
            // on then starts a fresh one.
            stopCollect();
            if (mEnableTrack) {
                startCollect();
            }
        }
    }

    public long getIntervalMills() {
        return mIntervalMills;
    }

    public void setIntervalMills(long intervalMills) {
        // A new interval only takes effect by rebuilding the timer; while tracking is off it is
        // just stored for the next startCollect. A value of zero or less leaves no timer, so
        // collection stops while mEnableTrack stays true.
        if (mIntervalMills != intervalMills) {
            mIntervalMills = intervalMills;
            if (mEnableTrack) {
                stopCollect();
                startCollect();
            }
        }
    }

    // Returns the id without its last "_" suffix, or null when it has no '_'.
    String parseId(String placement) {
        String pos_type = null;
        // Example: "home_banner_2" gives "home_banner", "a_b" gives "a", "banner" gives null and
        // "_2" gives the empty string. A null placement throws NullPointerException.
        int pos = placement.lastIndexOf('_');
        if (-1 != pos) {
            pos_type = placement.substring(0, pos);
        }
        return pos_type;
    }

    void onCollect() {
        DGAdLog.d("onCollect");
        // Only the "platforms" and "placements" keys of the snapshot are read; an empty snapshot
        // sends nothing.
        JSONObject reportInfo = DGAdAnalytics.getInstance().collectData(true);
        if (0 == reportInfo.length()) {
            DGAdLog.d("onCollect no data");
        } else {
            DGAdLog.d("onCollect....");
            try {
                // Layout: platforms, then placement id, then platform id, then an object of
                // counts. For placement "home_banner_2" and platform "net_5", pos_type is
                // "home_banner" and platform_type is "net". Any JSONException, such as a
                // non-object entry or a non-numeric count, ends this section at that entry; counts
                // already sent stay sent.
                if (!reportInfo.isNull("platforms")) {
                    JSONObject jsPlatforms = reportInfo.getJSONObject("platforms");
                    for (Iterator<String> iterPlacements = jsPlatforms.keys(); iterPlacements.hasNext(); ) {
                        String placement = iterPlacements.next();
                        String pos_type = parseId(placement);
                        JSONObject jsSub = jsPlatforms.getJSONObject(placement);
                        for (Iterator<String> iter = jsSub.keys(); iter.hasNext(); ) {
                            String platform = iter.next();
                            String platform_type = parseId(platform);
                            JSONObject data = jsSub.getJSONObject(platform);
                            // Each of the four counts is skipped when absent or JSON null and sent
                            // only when above zero, so zero and negative counts are dropped.
                            if (!data.isNull("clicks")) {
                                int clicks = data.getInt("clicks");
                                if (clicks > 0) {
                                    DGAdLog.d("traceAdEcpm:clicks;placement:%s;platform:%s;count:%d", placement, platform, clicks);
                                    MeltenoUserTrack.traceAdEcpm("clicks", pos_type, placement, platform_type, platform, clicks);
                                }
                            }
                            if (!data.isNull("impressions")) {
                                int impressions = data.getInt("impressions");
                                if (impressions > 0) {
                                    DGAdLog.d("traceAdEcpm:impressions;placement:%s;platform:%s;count:%d",  placement, platform, impressions);
                                    MeltenoUserTrack.traceAdEcpm("impressions", pos_type, placement, platform_type, platform, impressions);
                                }
                            }
                            if (!data.isNull("sdk_requests")) {
                                int sdk_requests = data.getInt("sdk_requests");
                                if (sdk_requests > 0) {
                                    DGAdLog.d("traceAdEcpm:sdk_requests;placement:%s;platform:%s;count:%d",  placement, platform, sdk_requests);
                                    MeltenoUserTrack.traceAdEcpm("sdk_requests", pos_type, placement, platform_type, platform, sdk_requests);
                                }
                            }
                            if (!data.isNull("filled_requests")) {
                                int filled_requests = data.getInt("filled_requests");
                                if (filled_requests > 0) {
                                    DGAdLog.d("traceAdEcpm:filled_requests;placement:%s;platform:%s;count:%d", placement, platform, filled_requests);
                                    MeltenoUserTrack.traceAdEcpm("filled_requests", pos_type, placement, platform_type, platform, filled_requests);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                DGAdLog.e(e.getMessage());
            }

            // Kept in its own try so a failure in the platforms section does not skip the
            // placement request counts.
            try {
                if (!reportInfo.isNull("placements")) {
                    JSONObject jsPlacements = reportInfo.getJSONObject("placements");
                    for (Iterator<String> iterPlacements = jsPlacements.keys(); iterPlacements.hasNext(); ) {
                        String placement = iterPlacements.next();
                        String pos_type = parseId(placement);
                        JSONObject data = jsPlacements.getJSONObject(placement);
                        if (!data.isNull("requests")) {
                            int requests = data.getInt("requests");
                            if (requests > 0) {
                                DGAdLog.d("traceAdEcpm:requests:%d", requests);
                                // Requests are counted per placement only, so both platform
                                // arguments are empty strings.
                                MeltenoUserTrack.traceAdEcpm("requests", pos_type, placement, "", "", requests);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                DGAdLog.e(e.getMessage());
            }
        }
    }

    void startCollect() {
        // An interval of zero or less means no timer. Callers stop any previous timer first, since
        // mTimer is overwritten here.
        if (mIntervalMills > 0) {
            DGAdLog.d("startCollect");
            mTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onCollect();
                }
            }, mIntervalMills, true);
            mTimer.scheduleNow();
        }
    }

    void stopCollect() {
        DGAdLog.d("stopCollect");
        // With no timer this only logs, so it can be called before every start.
        if (mTimer != null) {
            mTimer.invalidate();
            mTimer = null;
        }
    }

}
