/*
 * Runs the ad mediation the way the main activity sets it up, under Robolectric, and checks
 * loading the config, caching from each network, showing banners, interstitials and rewarded
 * videos, and the tracker's reports. Before each test, reset clears the singletons and static
 * fields by reflection, resets the networks and the native library, takes a fresh manager and
 * attaches a recording listener. That listener turns every report into a string in events,
 * "method:placement" plus ":argument" when there is a second argument, and the tests assert on
 * those strings. Time moves only through idle on the main looper, so the config check, the banner
 * refresh and the tracker interval run at exact, repeatable points.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extra.DGAdChartboostUtils;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.tp.android.crazydentist2match3game.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mediation as the main activity sets it up: config, caching and showing each ad type. */
@RunWith(RobolectricTestRunner.class)
public class DGAdMediationManagerTest {

    /**
     * Used as both the shared preferences file name and the key a saved config is stored under.
     */
    static final String PRE_CONFIG = "a3f767c88d0e8bc7e22424b06ef55a9a";
    /**
     * Filled by the proxy listener; tests clear it when they only want the events after a certain
     * point.
     */
    final List<String> events = new ArrayList<>();
    DGAdMediationManager manager;

    @Before
    public void reset() throws Exception {
        // These three classes keep their singleton in mInstance and the next three in sInstance;
        // nulling them makes each getInstance build a new object so nothing carries between tests.
        for (Class<?> c : new Class<?>[] {DGAdMediationManager.class, DGAdConfig.class, DGAdTracker.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        for (Class<?> c : new Class<?>[] {DGAdLifecycleManager.class, DGAdAnalytics.class, DGAdNetwork.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // DGAdUtils holds the ad parent layout, its size and the content view statically; nulling
        // them makes the next activity build its own.
        for (String f : new String[] {"mAdParentLayout", "mAdParentSize", "mContentView"}) {
            ReflectionHelpers.setStaticField(DGAdUtils.class, f, null);
        }
        for (String f : new String[] {"sAppId", "sAppSignature", "sDelegate"}) {
            ReflectionHelpers.setStaticField(DGAdChartboostUtils.class, f, null);
        }
        DGAdNetworksTest.resetNetworks();  // ecpm.json names every network
        nativelib.NativeLibrary.reset();
        // Taken after the resets, so this is the new instance.
        manager = DGAdMediationManager.getInstance();
        listen();
    }

    /** Records the manager's reports in events (the main activity's onCreate sets its own listener). */
    void listen() {
        // A dynamic proxy implements every listener method at once; each call logs its name, the
        // placement from the first argument and any second argument, and the conditional discards
        // the add result so null is returned either way.
        manager.setListener((DGAdMediationManager.DGAdMediationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DGAdMediationManager.DGAdMediationManagerListener.class},
                (proxy, method, args) -> events.add(method.getName() + ":" + ((DGAdPlacement) args[0]).getPlacement()
                        + (args.length > 1 ? ":" + args[1] : "")) ? null : null));
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that span; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the main activity and waits out the config's download check. */
    Activity start() {
        // Only create runs before listen, so the recording listener replaces the one set in
        // onCreate before the later lifecycle steps load the config and cache ads.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create();
        listen();
        Activity activity = controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        idle(3500);
        return activity;
    }

    @Test
    public void configFallsBackToTheBundledEcpmJson() {
        Activity activity = start();
        DGAdConfig config = DGAdConfig.getInstance();
        // Placements are sorted first because the config's order is not relied on.
        assertEquals(Arrays.asList("banner_0", "fullscreen_0", "hbanner_0", "native_0", "rewardedvideo_0"),
                sorted(config.getPlacements()));
        assertEquals(com.ixnotia.admediation.type.DGAdCacheRule.All, config.getCacheRule());
        // Falling back to the bundled file stores nothing under the key.
        assertFalse(activity.getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE).contains(PRE_CONFIG));
    }

    @Test
    public void aSavedConfigWinsOverTheBundledOne() {
        // A config with one placement served by one network, committed before start so the config
        // reads it instead of the bundled one.
        String saved = "{\"fullscreen_0\": {\"platforms\": {\"facebook_9\": {\"platform_placement_id\": \"x\"}},"
                + " \"countries\": {\"all\": [{\"platform\": \"facebook_9\", \"ecpm\": 1}]}}}";
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PRE_CONFIG, saved).commit();
        start();
        assertEquals(Arrays.asList("fullscreen_0"), sorted(DGAdConfig.getInstance().getPlacements()));
        assertTrue(manager.hasCached("fullscreen_0"));
        // The fill is reported with the network named in the saved config.
        assertTrue(events.contains("onPlacementFilled:fullscreen_0:facebook_9"));
    }

    @Test
    public void placementsCacheFromEachOfTheirNetworks() {
        // Nothing is cached before the activity starts and the config loads.
        assertFalse(manager.hasCached("banner_0"));
        start();
        // Each of these placements is requested from facebook_1 and filled by both adsense_1 and
        // facebook_1; fullscreen_0 is also filled by chartboost_1.
        for (String placement : new String[] {"banner_0", "hbanner_0", "fullscreen_0", "rewardedvideo_0"}) {
            assertTrue(placement, manager.hasCached(placement));
            assertTrue(events.contains("onPlacementSDKRequest:" + placement + ":facebook_1"));
            assertTrue(events.contains("onPlacementFilled:" + placement + ":adsense_1"));
            assertTrue(events.contains("onPlacementFilled:" + placement + ":facebook_1"));
        }
        assertTrue(events.contains("onPlacementFilled:fullscreen_0:chartboost_1"));
    }

    @Test
    public void showBannerPlacesTheBannerAndRefreshReplacesIt() {
        start();
        manager.showBanner("banner_0", true, false, DGAdAnchor.Left);
        // Runs the posted show so the banner is in the layout.
        idle(0);
        // The banner's container is the first child of the shared ad parent layout; with anchor
        // Left it is pinned to the top and the left.
        RelativeLayout banner = (RelativeLayout) DGAdUtils.getAdParentLayout().getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The first banner shown comes from adsense_1, a Google AdView.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(events.contains("onPlacementImpression:banner_0:adsense_1"));

        idle(30000);
        // After the 30 s refresh the container still holds one child, now the Facebook AdView, so
        // the old view is replaced rather than added to.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(events.contains("onPlacementImpression:banner_0:facebook_1"));
    }

    @Test
    public void theActivityPausePausesTheBannerRefresh() {
        // setup runs the whole lifecycle before listen, so the listener is set again here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        listen();
        idle(3500);
        manager.showBanner("banner_0", false, false, DGAdAnchor.Right);
        idle(10000);
        controller.pause();
        idle(30000);
        // 10 s before the pause plus 30 s paused brings no refresh, so paused time does not count
        // toward it.
        assertFalse(events.contains("onPlacementImpression:banner_0:facebook_1"));
        controller.resume();
        idle(20000);
        // Another 20 s after resuming brings the refresh, which fits 10 plus 20 s of unpaused
        // time.
        assertTrue(events.contains("onPlacementImpression:banner_0:facebook_1"));
    }

    @Test
    public void interstitialShowsAndReportsImpressionAndDismissal() {
        start();
        // Clears the caching events so the list starts with the show.
        events.clear();
        manager.showPlacement("fullscreen_0");
        idle(0);
        // adsense_1 is shown first, and its impression and dismissal are both reported within
        // idle(0).
        assertEquals(Arrays.asList("onPlacementRequest:fullscreen_0", "onPlacementImpression:fullscreen_0:adsense_1",
                "onInterstitialDismissed:fullscreen_0:adsense_1"), events.subList(0, 3));
        assertTrue(manager.hasCached("fullscreen_0"));  // facebook_1 and chartboost_1 stay cached
    }

    @Test
    public void rewardedVideoReportsCompletionAndDisappearance() {
        start();
        events.clear();
        manager.showPlacement("rewardedvideo_0");
        idle(0);
        // The whole list must match, so the show produces exactly these four reports in this
        // order.
        assertEquals(Arrays.asList("onPlacementRequest:rewardedvideo_0", "onPlacementImpression:rewardedvideo_0:adsense_1",
                "onRewardedVideoPlayCompleted:rewardedvideo_0:adsense_1", "onRewardedVideoDidDisappear:rewardedvideo_0:adsense_1"),
                events);
    }

    @Test
    public void callsBeforeTheConfigLoadsApplyWhenItLoads() {
        // These calls come before any config has loaded; they are held and applied once it does.
        manager.setToken("fullscreen_0", "t1");
        manager.enablePlacement("hbanner_0", false);
        manager.showBanner("banner_0", false, false, DGAdAnchor.Center);
        assertEquals("t1", manager.getToken("fullscreen_0"));
        start();
        assertEquals("t1", manager.getPlacement("fullscreen_0").getToken());
        assertFalse(manager.hasCached("hbanner_0"));
        // Disabling hbanner_0 before the load stops its SDK requests.
        assertFalse(events.contains("onPlacementSDKRequest:hbanner_0:adsense_1"));
        assertTrue(events.contains("onPlacementImpression:banner_0:adsense_1"));
        RelativeLayout banner = (RelativeLayout) DGAdUtils.getAdParentLayout().getChildAt(0);
        assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);

        manager.hidePlacement("banner_0");
        events.clear();
        manager.onConfigLoaded(DGAdConfig.getInstance());  // the config loads a second time
        idle(0);
        // After hidePlacement, loading the config again must not show the banner a second time.
        assertFalse(events.contains("onPlacementImpression:banner_0:adsense_1"));
    }

    @Test
    public void aNewActivityGetsItsOwnAdParentLayout() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate builds a new activity, and the ad parent layout must then sit in that
        // activity's content view.
        controller.recreate();
        assertSame(controller.get().findViewById(android.R.id.content), DGAdUtils.getAdParentLayout().getParent());
    }

    @Test
    public void noAdDefaultKeepsOnlyRewardedVideo() {
        start();
        // Drops the cached banner, hbanner and fullscreen ads but keeps rewarded video.
        manager.setNoAdDefault();
        for (String placement : new String[] {"banner_0", "hbanner_0", "fullscreen_0"}) {
            assertFalse(placement, manager.hasCached(placement));
        }
        assertTrue(manager.hasCached("rewardedvideo_0"));
    }

    @Test
    public void theTrackerReportsCollectedCountsAfterItsInterval() {
        start();
        // Tracking is enabled before the show so its request and impression are counted.
        DGAdTracker.getInstance().setEnableTrack(true);
        manager.showPlacement("fullscreen_0");
        idle(59000);
        // Nothing is reported 59 s after the show; one more second brings the report.
        assertFalse(nativelib.NativeLibrary.calls.toString().contains("traceAdEcpm"));
        idle(1000);
        assertTrue(nativelib.NativeLibrary.calls.containsAll(Arrays.asList(
                "MeltenoUserTrack.traceAdEcpm(requests, fullscreen, fullscreen_0, , , 1)",
                "MeltenoUserTrack.traceAdEcpm(impressions, fullscreen, fullscreen_0, adsense, adsense_1, 1)")));
    }

    static List<String> sorted(String[] names) {
        // The array is copied into a list and sorted in natural order, since a null comparator
        // means that, so placement sets compare equal whatever their order.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }
}
