/*
 * Keeps ad counters as two JSON trees in memory: mPlacements counts placement requests, and
 * mPlatforms nests placement, then platform, then counter name. Each on... method goes through
 * count, which does nothing unless setAllowAnalysis(true) has been called. The constructor loads
 * both trees from shared preferences, so DGAdUtils must already hold a context when getInstance is
 * first called. saveToDisk writes the trees back, and collectData hands them out and can reset
 * them.
 */
package com.ixnotia.admediation.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts, while analysis is allowed, each placement's requests and each placement's and platform's
 * SDK requests, fills, impressions and clicks. The counts are kept in shared preferences across
 * runs (saveToDisk) until collectData(true) hands them over.
 */
public class DGAdAnalytics {
    private static final String PRE_NAME = "dgad_analytics";
    private static DGAdAnalytics sInstance = null;

    private boolean mAllowAnalysis = false;
    private JSONObject mPlacements;     // placement -> {"requests": n}
    private JSONObject mPlatforms;      // placement -> platform -> {"sdk_requests": n, ...}

    public static synchronized DGAdAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdAnalytics();
        }
        return sInstance;
    }

    private DGAdAnalytics() {
        SharedPreferences pre = prefs();
        // A missing or unreadable stored string starts that tree empty, so corrupt data loses only
        // the old counts.
        mPlacements = read(pre.getString("placements", null));
        mPlatforms = read(pre.getString("platforms", null));
    }

    private static SharedPreferences prefs() {
        return DGAdUtils.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject read(String json) {
        try {
            return json != null ? new JSONObject(json) : new JSONObject();
        } catch (JSONException e) {
            DGAdLog.e(e.toString());
            return new JSONObject();
        }
    }

    /**
     * Returns the object under key, adding an empty one first, so a new placement or platform
     * needs no setup before it is counted.
     */
    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    private void count(String placement, String platform, String key) {
        if (mAllowAnalysis) {
            try {
                // A null platform counts at placement level. Example: onPlacementFilled("home",
                // "admob") twice gives mPlatforms {"home": {"admob": {"filled_requests": 2}}},
                // because optInt reads 0 for a missing key.
                JSONObject data = platform == null ? child(mPlacements, placement)
                        : child(child(mPlatforms, placement), platform);
                data.put(key, data.optInt(key) + 1);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
    }

    public void setAllowAnalysis(boolean allow) {
        mAllowAnalysis = allow;
    }

    public void onPlacementRequest(String placement) { count(placement, null, "requests"); }
    public void onPlacementSDKRequest(String placement, String platform) { count(placement, platform, "sdk_requests"); }
    public void onPlacementFilled(String placement, String platform) { count(placement, platform, "filled_requests"); }
    public void onPlacementImpression(String placement, String platform) { count(placement, platform, "impressions"); }
    public void onPlacementClick(String placement, String platform) { count(placement, platform, "clicks"); }

    public void saveToDisk() {
        prefs().edit().putString("placements", mPlacements.toString())
                .putString("platforms", mPlatforms.toString()).apply();
    }

    /**
     * {"placements": {placement: {"requests": n}}, "platforms": {placement: {platform: {counts}}}},
     * each part only when it holds counts; clear starts the counts over.
     */
    public JSONObject collectData(boolean clear) {
        // The live trees are put into data, not copies. Without clear, later counts also show up
        // in the returned object. With clear, the fields get fresh objects, so the returned data
        // keeps the old counts.
        JSONObject data = new JSONObject();
        try {
            if (mPlacements.length() > 0) {
                data.put("placements", mPlacements);
            }
            if (mPlatforms.length() > 0) {
                data.put("platforms", mPlatforms);
            }
        } catch (JSONException e) {
            DGAdLog.e(e.toString());
        }
        if (clear) {
            mPlacements = new JSONObject();
            mPlatforms = new JSONObject();
            // Saving right away keeps the next start from loading counts that were already handed
            // over.
            saveToDisk();
        }
        return data;
    }
}
