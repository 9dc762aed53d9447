/*
 * Drives DGAdCacheMgr directly over three fake networks, a_1, b_1 and c_1, at ecpm 3, 2 and 1,
 * whose adapters only record their loads. Tests advance the main looper's clock with idle and
 * report results by calling onCacheLoaded and onCacheFailed. The timings show the First rule asks
 * the top network, then the next one after three seconds, and retries a failure after three
 * seconds; the All rule asks every network at once. The remaining tests cover DGAdConfig's static
 * lookups: type and platform from a name prefix, version-ranged platforms, and priority and ecpm
 * by platform.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheRule;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The cache manager's rules and the config's lookups. */
@RunWith(RobolectricTestRunner.class)
public class DGAdRulesTest {

    /**
     * Platform ids in the order their adapters were asked to load.
     */
    final List<String> loads = new ArrayList<>();
    /**
     * Every adapter the manager created, so last can find the newest one for a platform.
     */
    final List<DGAdAdapter> adapters = new ArrayList<>();

    @Before
    public void setUp() {
        // DGAdUtils and DGAdTimer both post to the main looper, so idle controls all delayed work.
        Handler handler = new Handler(Looper.getMainLooper());
        DGAdUtils.setHandler(handler);
        DGAdTimer.setHandler(handler);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock and runs the tasks that become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A cache manager over networks a, b, c whose adapters only record their loads. */
    DGAdCacheMgr manager(DGAdCacheRule rule) throws Exception {
        // Ecpm 3, 2, 1 gives the priority order a_1, b_1, c_1.
        JSONArray priorities = new JSONArray("[{\"platform\":\"a_1\",\"ecpm\":3},{\"platform\":\"b_1\",\"ecpm\":2},"
                + "{\"platform\":\"c_1\",\"ecpm\":1}]");
        DGAdCacheMgr mgr = new DGAdCacheMgr(priorities, rule);
        mgr.setListener(new DGAdCacheMgr.DGAdCacheMgrListener() {
            @Override
            public DGAdAdapter adapterForPlatform(String platformId) {
                // Empty extras are enough because loadAd only records the platform.
                DGAdAdapter adapter = new DGAdAdapter(platformId, new HashMap<String, Object>()) {
                    @Override
                    public void loadAd() {
                        loads.add(getPlatformId());
                    }
                };
                adapters.add(adapter);
                return adapter;
            }

            @Override
            public boolean shouldCache(String platformId) {
                // Always true, so no platform is skipped for caching.
                return true;
            }
        });
        return mgr;
    }

    /**
     * Searches from the end so the most recently created adapter wins; returns null when none
     * exists.
     */
    DGAdAdapter last(String platformId) {
        for (int i = adapters.size() - 1; i >= 0; i--) {
            if (adapters.get(i).getPlatformId().equals(platformId)) {
                return adapters.get(i);
            }
        }
        return null;
    }

    @Test
    public void firstRuleAsksTheTopNetworkThenTheNextOnTimeoutAndKeepsPriorityOrder() throws Exception {
        DGAdCacheMgr mgr = manager(DGAdCacheRule.First);
        mgr.checkCache();
        // After 100 ms only the top network has been asked.
        idle(100);
        assertEquals(Arrays.asList("a_1"), loads);
        // At 3100 ms a_1 has timed out, so b_1 is asked next.
        idle(3000);
        assertEquals(Arrays.asList("a_1", "b_1"), loads);
        // b_1 loads first, but once a_1 loads it becomes the top cache, so order follows priority,
        // not arrival.
        mgr.onCacheLoaded(last("b_1"));
        assertSame(last("b_1"), mgr.topCache());
        mgr.onCacheLoaded(last("a_1"));
        assertSame(last("a_1"), mgr.topCache());
    }

    @Test
    public void allRuleAsksEveryNetworkAtOnce() throws Exception {
        // No idling is needed; all three loads are requested at once.
        manager(DGAdCacheRule.All).checkCache();
        assertEquals(Arrays.asList("a_1", "b_1", "c_1"), loads);
    }

    @Test
    public void aFailureIsRetriedAfterThreeSecondsAlongWithTheNextNetwork() throws Exception {
        DGAdCacheMgr mgr = manager(DGAdCacheRule.First);
        mgr.checkCache();
        idle(100);
        // The failure at 100 ms causes nothing by 3000 ms, but at 3100 ms a_1 is retried and b_1
        // asked.
        mgr.onCacheFailed(last("a_1"), DGAdErrorCode.NO_FILL);
        idle(2900);
        assertEquals(Arrays.asList("a_1"), loads);
        idle(100);
        assertEquals(Arrays.asList("a_1", "a_1", "b_1"), loads);
    }

    @Test
    public void cachedAdsExpire() throws Exception {
        DGAdCacheMgr mgr = manager(DGAdCacheRule.All);
        // With a one-second expiry, the sleep of 1.1 s below outlasts it.
        mgr.setExpiredSecs(1);
        mgr.checkCache();
        mgr.onCacheLoaded(last("a_1"));
        assertTrue(mgr.hasCached());
        Thread.sleep(1100);  // expiry goes by the wall clock
        assertFalse(mgr.hasCached());
        // An expired adapter is also marked invalidated.
        assertTrue(last("a_1").isInvalidated());
    }

    @Test
    public void aShownNetworkIsBlockedUntilItCloses() throws Exception {
        DGAdCacheMgr mgr = manager(DGAdCacheRule.First);
        mgr.checkCache();
        idle(100);
        mgr.onCacheLoaded(last("a_1"));
        // popCache(true) returns a_1 and blocks it, so no refill is asked within a second.
        assertSame(last("a_1"), mgr.popCache(true));
        idle(1000);
        assertEquals(Arrays.asList("a_1"), loads);
        // Removing the block lets a_1 load again within 100 ms.
        mgr.removeBlock("a_1");
        idle(100);
        assertEquals(Arrays.asList("a_1", "a_1"), loads);
    }

    @Test
    public void destroyDropsTheCacheAndWhatIsStillQueued() throws Exception {
        DGAdCacheMgr mgr = manager(DGAdCacheRule.First);
        mgr.checkCache();
        idle(3100);  // a_1, then b_1 on a_1's timeout
        mgr.onCacheLoaded(last("a_1"));
        mgr.onCacheLoaded(last("b_1"));
        // popCache(false) does not block, so a refill of a_1 is queued.
        assertSame(last("a_1"), mgr.popCache(false));  // its refill is queued
        // Destroy empties the cache and drops the queued refill, so no further load happens in the
        // next three seconds.
        mgr.destroy();
        assertFalse(mgr.hasCached());
        idle(3000);
        assertEquals(Arrays.asList("a_1", "b_1"), loads);
    }

    @Test
    public void adTypeAndPlatformComeFromTheNamePrefix() {
        // As these cases show, the type comes from the name's prefix, ignoring case; "banner" with
        // no underscore and "main_banner_1" with another prefix are Unknown.
        assertEquals(DGAdType.Banner, DGAdConfig.getAdType("Banner_top"));
        assertEquals(DGAdType.Hbanner, DGAdConfig.getAdType("hbanner_0"));
        assertEquals(DGAdType.Interstitial, DGAdConfig.getAdType("fullscreen_0"));
        assertEquals(DGAdType.RewardedVideo, DGAdConfig.getAdType("rewardedvideo_0"));
        assertEquals(DGAdType.Native, DGAdConfig.getAdType("native_0"));
        assertEquals(DGAdType.Unknown, DGAdConfig.getAdType("banner"));
        assertEquals(DGAdType.Unknown, DGAdConfig.getAdType("main_banner_1"));
        assertEquals(DGAdPlatform.Adsense, DGAdConfig.getAdPlatform("adsense_1"));
        // Platform prefixes also ignore case, and a name without the numbered suffix is Unknown.
        assertEquals(DGAdPlatform.Facebook, DGAdConfig.getAdPlatform("FACEBOOK_2"));
        assertEquals(DGAdPlatform.Unknown, DGAdConfig.getAdPlatform("facebook"));
    }

    @Test
    public void versionRangesAddTheirPlatformsForTheAppVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        // The app version is set to 1.2 before the config is parsed.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2";
        DGAdConfig config = new DGAdConfig();
        // gte and lte bounds are inclusive, and lte 1.10 admits 1.2, so parts compare as numbers,
        // not as decimals. An empty version object admits the platform, while vungle_1, which has
        // none, is left out.
        assertTrue(config.setJsonData("{\"banner_0\": {\"platforms\": {\"adsense_1\": {}}, \"versions\": {"
                + "\"facebook_1\": {\"version\": {\"gte\": \"1.0\", \"lte\": \"1.2\"}},"
                + "\"mopub_1\": {\"version\": {\"gte\": \"1.3\"}}, \"inmobi_1\": {\"version\": {\"lte\": \"1.1\"}},"
                + "\"chartboost_1\": {\"version\": {\"lte\": \"1.10\"}},"
                + "\"tapjoy_1\": {\"version\": {}}, \"vungle_1\": {}}}}"));
        JSONObject platforms = config.getPlatforms("banner_0");
        // The names are joined and split into an array to be sorted, so the check ignores key
        // order.
        assertEquals(Arrays.asList("adsense_1", "chartboost_1", "facebook_1", "tapjoy_1"), DGAdMediationManagerTest.sorted(
                new JSONArray(platforms.names().toString()).join(",").replace("\"", "").split(",")));
    }

    @Test
    public void priorityAndEcpmAreLookedUpByPlatformIgnoringCase() throws Exception {
        // The first entry has no platform and the last has no ecpm.
        JSONArray priorities = new JSONArray("[{\"ecpm\":9},{\"platform\":\"adsense_1\",\"ecpm\":2.5},"
                + "{\"platform\":\"facebook_1\"}]");
        // Matching ignores case and the result is the zero-based index, 1 here because entry 0 has
        // no platform.
        assertEquals(1, DGAdConfig.priorityOfPlatform(priorities, "ADSENSE_1"));
        // An unlisted platform gets Integer.MAX_VALUE, after every listed one.
        assertEquals(Integer.MAX_VALUE, DGAdConfig.priorityOfPlatform(priorities, "mopub_1"));
        assertEquals(2.5f, DGAdConfig.getPlatformEcpm(priorities, "adsense_1"), 0f);
        // Both a missing ecpm and an unlisted platform read as 0.
        assertEquals(0f, DGAdConfig.getPlatformEcpm(priorities, "facebook_1"), 0f);
        assertEquals(0f, DGAdConfig.getPlatformEcpm(priorities, "mopub_1"), 0f);
    }
}
