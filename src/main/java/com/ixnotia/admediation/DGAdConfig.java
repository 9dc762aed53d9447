/*
 * Loads a JSON ad-mediation config keyed by placement name and answers queries about placements,
 * platforms, options and per-country priority lists from it. updateConfig stores a listener,
 * starts a CHECK_TIME timer and sends a Volley GET. A response sets the config; an error or an
 * expired timer falls back to loadConfig, which tries the copy saved in SharedPreferences and then
 * a bundled asset. Whichever source wins notifies the listener and clears it, and applyFilters
 * runs after each config is set. The static helpers map the name prefix before the last underscore
 * to enum values and look up a platform's index or ecpm in a priority array.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheRule;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdConfig {

    final static private long CHECK_TIME = 3000;    // 如果3S没有从网络加载到配置文件，则从本地加载
    /**
     * Asset file that loadConfig reads when nothing usable was saved in SharedPreferences.
     */
    final static private String DEF_CONFIG = "ecpm.json";
    /**
     * Used as both the SharedPreferences file name and the single key inside it, so the saved
     * config is one string under one key.
     */
    final static private String PRE_CONFIG = "a3f767c88d0e8bc7e22424b06ef55a9a";
    final static private long RETRY_TIME = 30000;    // 重试间隔时间30秒

    static private DGAdConfig mInstance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    synchronized static public DGAdConfig getInstance() {
        if (mInstance==null) {
            mInstance = new DGAdConfig();
        }
        return mInstance;
    }

    final static private String URL_CONFIG = "https://adconfig.example/ad/apps/%s.json";

    /**
     * The template's single %s is replaced by the app's package name, so each app fetches its own
     * config file.
     */
    static public String getURL() {
        String name = DGAdUtils.getPackageName();
        String url = String.format(URL_CONFIG, name);
        DGAdLog.i("url:" + url);
        return url;
    }

    /**
     * Only the text before the last underscore is matched, case-insensitively: "banner_1" gives
     * Banner, "native_ad_2" gives the key "native_ad" and so Unknown, and a name without an
     * underscore is Unknown.
     */
    static public DGAdType getAdType(String placement) {
        int n = placement.lastIndexOf('_');
        if (-1 != n) {
            String key = placement.substring(0, n);
            if (key.equalsIgnoreCase("banner")) {
                return DGAdType.Banner;
            }
            if (key.equalsIgnoreCase("hbanner")) {
                return DGAdType.Hbanner;
            }
            if (key.equalsIgnoreCase("fullscreen")) {
                return DGAdType.Interstitial;
            }
            if (key.equalsIgnoreCase("rewardedvideo")) {
                return DGAdType.RewardedVideo;
            }
            if (key.equalsIgnoreCase("native")) {
                return DGAdType.Native;
            }
        }
        return DGAdType.Unknown;
    }

    /**
     * Same prefix rule as getAdType: "mopub_2" gives Mopub, and an unlisted prefix or a name
     * without an underscore gives Unknown.
     */
    static public DGAdPlatform getAdPlatform(String platformId) {
        int n = platformId.lastIndexOf('_');
        if (-1 != n) {
            String key = platformId.substring(0, n);
            if (key.equalsIgnoreCase("adsense")) {
                return DGAdPlatform.Adsense;
            }
            if (key.equalsIgnoreCase("inmobi")) {
                return DGAdPlatform.Inmobi;
            }
            if (key.equalsIgnoreCase("facebook")) {
                return DGAdPlatform.Facebook;
            }
            if (key.equalsIgnoreCase("mopub")) {
                return DGAdPlatform.Mopub;
            }
            if (key.equalsIgnoreCase("chartboost")) {
                return DGAdPlatform.Chartboost;
            }
            if (key.equalsIgnoreCase("unity")) {
                return DGAdPlatform.Unity;
            }
            if (key.equalsIgnoreCase("vungle")) {
                return DGAdPlatform.Vungle;
            }
            if (key.equalsIgnoreCase("mmedia")) {
                return DGAdPlatform.Mmedia;
            }
            if (key.equalsIgnoreCase("tapjoy")) {
                return DGAdPlatform.Tapjoy;
            }
            if (key.equalsIgnoreCase("adcolony")) {
                return DGAdPlatform.Adcolony;
            }
            if (key.equalsIgnoreCase("ironsource")) {
                return DGAdPlatform.IronSource;
            }
            if (key.equalsIgnoreCase("mobvista")) {
                return DGAdPlatform.MobVista;
            }
            if (key.equalsIgnoreCase("tencent")) {
                return DGAdPlatform.Tencent;
            }
        }
        return DGAdPlatform.Unknown;
    }

    /**
     * Returns the array index of the first entry whose "platform" equals platformId
     * case-insensitively, so a lower index means a higher priority. Entries that are not objects
     * or lack "platform" are logged and skipped. Integer.MAX_VALUE is returned when nothing
     * matches, which ranks unknown platforms after every listed one.
     */
    static public int priorityOfPlatform(JSONArray priorities, String platformId) {
        for (int i = 0; i < priorities.length(); ++i) {
            try {
                JSONObject item = priorities.getJSONObject(i);
                String key = item.getString("platform");
                if (key.equalsIgnoreCase(platformId)) {
                    return i;
                }
            } catch (JSONException e) {
                DGAdLog.e(e.getLocalizedMessage());
            }
        }
        DGAdLog.e("priorityOfPlatform=%s",platformId);
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the "ecpm" of the first matching entry as a float. If that entry has no numeric
     * ecpm, the exception is logged and scanning goes on, so a later duplicate entry can still
     * supply the value; 0.0f means no match was found.
     */
    static public float getPlatformEcpm(JSONArray priorities, String platformId) {
        for (int i = 0; i < priorities.length(); ++i) {
            try {
                JSONObject item = priorities.getJSONObject(i);
                String key = item.getString("platform");
                if (key.equalsIgnoreCase(platformId)) {
                    return (float) item.getDouble("ecpm");
                }
            } catch (JSONException e) {
                DGAdLog.e(e.getLocalizedMessage());
            }
        }
        return 0.0f;
    }

    /**
     * Stays null until a download, the saved copy or the asset parses successfully; every query
     * method returns its fallback while it is null.
     */
    private JSONObject mConfig = null;
    /**
     * The pending CHECK_TIME runnable, kept so it can be cancelled; it is null when no timer is
     * pending.
     */
    private Runnable mUpdate = null;
    /**
     * Called at most once per updateConfig, because every path that notifies it sets it back to
     * null.
     */
    private DGAdConfigListener mListener = null;

    public static interface DGAdConfigListener {
        void onConfigLoaded(DGAdConfig config);
    }

    /**
     * Returns All only when options.fetch equals "all" in any case. A missing config, missing
     * options or fetch, or any other value gives First.
     */
    public DGAdCacheRule getCacheRule() {
        if (null != mConfig) {
            try {
                JSONObject options = mConfig.getJSONObject("options");
                String fetch = options.getString("fetch");
                if (fetch.equalsIgnoreCase("all")) {
                    return DGAdCacheRule.All;
                }
            } catch (JSONException e) {
                DGAdLog.e("no options field!");
            }
        }
        return DGAdCacheRule.First;
    }

    /**
     * Every top-level key except "options" counts as a placement; null is returned instead of an
     * empty array when there is no config or no other key.
     */
    public String[] getPlacements() {
        if (null != mConfig) {
            Iterator<String> it = mConfig.keys();
            ArrayList<String> list = new ArrayList<String>(mConfig.length());
            while (it.hasNext()) {
                String name = it.next();
                if (!name.equalsIgnoreCase("options")) {
                    list.add(name);
                }
            }
            if (!list.isEmpty()) {
                return list.toArray(new String[list.size()]);
            }
        }
        return null;
    }

    /**
     * Returns null when there is no config, the key is absent, or its value is not an object.
     */
    public JSONObject getPlacementData(String placement) {
        if (null != mConfig) {
            try {
                return mConfig.getJSONObject(placement);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    public JSONObject getPlatforms(String placement) {
        JSONObject jsonData = getPlacementData(placement);
        if (null != jsonData) {
            try {
                return jsonData.getJSONObject("platforms");
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    public JSONObject getPlacementOption(String placement) {
        JSONObject jsonData = getPlacementData(placement);
        if (null != jsonData) {
            try {
                return jsonData.getJSONObject("options");
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Chooses a priority array in three steps: the device's lowercased country code, then "all",
     * then the first non-empty array among the remaining keys in iteration order. In the last step
     * a value that is not an array throws, which the outer catch turns into null. A missing
     * "countries" object also gives null.
     */
    public JSONArray getPriorities(String placement) {
        JSONObject jsonData = getPlacementData(placement);
        if (null != jsonData) {
            try {
                JSONObject jsonCountries = jsonData.getJSONObject("countries");
                String code = DGAdUtils.getCountryCode().toLowerCase();
                DGAdLog.d("country code:%s", code);
                JSONArray data = null;
                try {
                    data = jsonCountries.getJSONArray(code);
                    if (null != data && data.length() > 0) {
                        return data;
                    }
                } catch (JSONException e) {
                    DGAdLog.e(e.toString());
                }
                try {
                    data = jsonCountries.getJSONArray("all");
                    if (null != data && data.length() > 0) {
                        return data;
                    }
                } catch (JSONException e) {
                    DGAdLog.e(e.toString());
                }
                DGAdLog.e("countries not found!");
                Iterator<String> it = jsonCountries.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data = jsonCountries.getJSONArray(key);
                    if (null != data && data.length() > 0) {
                        return data;
                    }
                }
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * The timer is started before the request, so a slow network still falls back to local data
     * after CHECK_TIME.
     */
    public void updateConfig(DGAdConfigListener listener) {
        mListener = listener;
        startCheckTime();
        downloadConfig();
    }

    /**
     * On error this schedules itself again after RETRY_TIME. That retry happens even after a local
     * config has been loaded, and it repeats on every failure.
     */
    void downloadConfig() {
        final DGAdConfig config = this;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, getURL(), null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    // Cancels the timer so it cannot trigger a local load after the network has
                    // answered.
                    stopCheckTime();
                    // 已加载的配置优先级高，不能被覆盖
                    if (null == mConfig) {
                        mConfig = response;
                        applyFilters();
                    }
                    // save to local
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mListener) {
                                mListener.onConfigLoaded(config);
                                mListener = null;
                            }
                            SharedPreferences pre = DGAdUtils.getActivity().
                                    getSharedPreferences(PRE_CONFIG, Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pre.edit();
                            editor.clear();
                            editor.putString(PRE_CONFIG, response.toString());
                            editor.commit();
                        }
                    });
                    if (!DGAdLog.isProductionEnvironment()) {
                        DGAdLog.i("response=" + response.toString());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The local load runs only if nothing has been loaded yet; the retry below is
                    // scheduled in either case.
                    stopCheckTime();
                    if (null == mConfig) {
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                loadConfig();
                            }
                        });
                    }
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadConfig();
                        }
                    }, RETRY_TIME);
                    DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                }
            });
        req.setShouldCache(true);
        DGAdNetwork.getInstance(null).addToRequestQueue(req);
    }

    /**
     * Unlike a network response, this always replaces an existing config. It returns false for
     * null or unparsable text and leaves mConfig as it was.
     */
    boolean setJsonData(String jsonData) {
        DGAdLog.d("setJsonData=%s", jsonData);
        if (null != jsonData) {
            try {
                mConfig = new JSONObject(jsonData);
                applyFilters();
                return true;
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return false;
    }

    void applyFilters() {
        String[] placements = getPlacements();
        if (null == placements) {
            DGAdLog.e("getPlacements() == null!");
        } else {
            for (int i=0; i<placements.length; ++i) {
                String placement = placements[i];
                JSONObject data = getPlacementData(placement);
                // add platforms whose version range matches the app version
                if (data.has("versions")) {
                    try {
                        String appVersion = DGAdUtils.getAppVersion();
                        JSONObject versions = data.getJSONObject("versions");
                        JSONObject platforms = data.getJSONObject("platforms");
                        Iterator<String> it = versions.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            JSONObject item = versions.getJSONObject(key);
                            // A "versions" entry without a "version" object is skipped. A missing
                            // gte or lte bound counts as open, so an entry with only gte matches
                            // every app version that compares not below it.
                            if (item.has("version")) {
                                JSONObject version = item.getJSONObject("version");
                                boolean bgte = true;
                                if (version.has("gte")) {
                                    String gte = version.getString("gte");
                                    if (DGAdUtils.compareAppVersion(appVersion, gte) < 0) {
                                        bgte = false;
                                    }
                                }
                                boolean blte = true;
                                if (version.has("lte")) {
                                    String lte = version.getString("lte");
                                    if (DGAdUtils.compareAppVersion(appVersion, lte) > 0) {
                                        blte = false;
                                    }
                                }
                                if (bgte && blte) {
                                    // The whole entry, including its "version" object, is put into
                                    // platforms under the same key, replacing any existing
                                    // platform with that key. A JSONException stops the remaining
                                    // entries of this placement but not other placements.
                                    platforms.put(key, item);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DGAdLog.e(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * If neither the saved copy nor the asset parses, the listener is still notified, possibly
     * with mConfig null.
     */
    void loadConfig() {
        SharedPreferences pre = DGAdUtils.getActivity().
                getSharedPreferences(PRE_CONFIG, Activity.MODE_PRIVATE);
        String saved = pre.getString(PRE_CONFIG, null);
        if (!setJsonData(saved)) {
            try {
                InputStream in = DGAdUtils.getContext().getAssets().open(DEF_CONFIG);
                // available() is used as the file size; zero is treated as an empty asset and
                // fails the state check.
                int size = in.available();
                if (size > 0) {
                    DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                    byte[] buffer = new byte[size];
                    in.read(buffer);
                    String data = new String(buffer);
                    if (!setJsonData(data)) {
                        DGAdLog.e("read %s failed!", DEF_CONFIG);
                    }
                } else {
                    DGAdLog.e("file %s is empty!", DEF_CONFIG);
                    DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
                }
                in.close();
            } catch (IOException e) {
                DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
                DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
            }
        }
        if (null != mListener) {
            mListener.onConfigLoaded(this);
            mListener = null;
        }
    }

    /**
     * Cancels any earlier timer first, so at most one check is pending.
     */
    void startCheckTime() {
        stopCheckTime();
        DGAdLog.d("startCheckTime!");
        mUpdate = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };
        DGAdUtils.runOnUIThread(mUpdate, CHECK_TIME);
    }

    void onCheckTime() {
        DGAdLog.d("onCheckTime!");
        // Cleared before acting, so a later stopCheckTime does not try to cancel a runnable that
        // has already run.
        mUpdate = null;
        if (null == mConfig) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            });
        }
    }

    void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");
        if (null != mUpdate) {
            DGAdUtils.cancelRunnable(mUpdate);
            mUpdate = null;
        }
    }
}
