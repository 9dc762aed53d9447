/*
 * Runs each third-party network adapter through the mediation manager, using a saved config that
 * names only that network. resetNetworks first puts the networks' and adapters' static fields back
 * through reflection. placement builds a placement's JSON and start saves the joined config and
 * starts the main activity. fillsAndShows then checks each fill and the exact callback sequence of
 * each show in the core's "callback:placement:platform" event strings. Other tests call adapters
 * directly with proxy listeners, check ConvertError's mapping of each network's error codes, and
 * check the HTTP stack's User-Agent against a local JDK HttpServer.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.network.DGAdRequestQueueHttpStack;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.volley.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The remaining networks' adapters through the mediation, each network on its own. */
@RunWith(RobolectricTestRunner.class)
public class DGAdNetworksTest {

    /**
     * A plain shared core; its events list and manager are read directly by these tests.
     */
    final DGAdMediationManagerTest core = new DGAdMediationManagerTest();

    @Before
    public void reset() throws Exception {
        core.reset();
        // Runs after core.reset so adapter and SDK statics set by an earlier test cannot make a
        // network look already initialised or loaded.
        resetNetworks();
    }

    /** The SDK stand-ins' and the adapters' process-wide state back to its first state. */
    static void resetNetworks() throws Exception {
        clear(com.adcolony.sdk.AdColony.class, null, "sVersion", "sRewardListener");
        clear(com.chartboost.sdk.Chartboost.class, null, "interstitials", "rewardedVideos", "delegate");
        clear(com.ironsource.mediationsdk.IronSource.class, null, "sAppKey", "sInterstitialListener",
                "sRewardedVideoListener", "sInterstitialReady", "sRewardedVideoAvailable");
        clear(com.millennialmedia.MMSDK.class, null, "sInitialized");
        clear(com.mopub.mobileads.MoPubRewardedVideos.class, null, "sLoaded", "sListener");
        clear(com.tapjoy.Tapjoy.class, null, "sConnected", "sVideoListener");
        clear(com.unity3d.ads.UnityAds.class, null, "sInitialized", "sListener");
        // These are instance fields, so the VunglePub singleton is passed as their owner.
        clear(com.vungle.publisher.VunglePub.class, com.vungle.publisher.VunglePub.getInstance(),
                "mListeners", "mPlacements", "mPlayable", "mInitialized");
        clear(UnityRouter.class, null, "sListeners");
        clear(IronSourceUtils.class, null, "sInited");
        clear(SDKInitialState.class, null, "mobvista_appId", "mobvista_appKey");
        clear(AdColonyUtils.class, null, "sListener", "sAdListeners", "previousAdColonyAllZoneIds");
        clear(MopubRewardedVideo.class, null, "sIsInitialized");
    }

    /**
     * For each named field declared on c itself (static when owner is null), collections and maps
     * are emptied in place and AtomicBoolean is set false. Boolean values, including boxed
     * primitive booleans, become false, strings become "" and anything else becomes null; for
     * example a field holding "app" becomes "". A name that c does not declare throws
     * NoSuchFieldException and fails the reset.
     */
    static void clear(Class<?> c, Object owner, String... fields) throws Exception {
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(owner);
            if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else if (v instanceof AtomicBoolean) {
                ((AtomicBoolean) v).set(false);
            } else {
                f.set(owner, v instanceof Boolean ? (Object) false : v instanceof String ? "" : null);
            }
        }
    }

    /** A placement naming these networks (platform id, then its extras; %s: the placement) in priority order. */
    static String placement(String p, String... networks) {
        StringBuilder platforms = new StringBuilder(), order = new StringBuilder();
        for (int i = 0; i < networks.length; i += 2) {
            String sep = i > 0 ? "," : "";
            // Replacing %s with the placement name gives each placement its own zone, unit or
            // placement id.
            platforms.append(sep).append('"').append(networks[i]).append("\": {").append(networks[i + 1].replace("%s", p)).append('}');
            // Ecpm is networks.length - i, so earlier networks rank higher; for example, tapjoy_1
            // then mopub_1 give ecpm 4 and 2.
            order.append(sep).append("{\"platform\": \"").append(networks[i]).append("\", \"ecpm\": ").append(networks.length - i).append('}');
        }
        return "\"" + p + "\": {\"platforms\": {" + platforms + "}, \"countries\": {\"all\": [" + order + "]}}";
    }

    /** Saves a config of these placements and starts the main activity. */
    void start(String... placements) {
        // The placements are joined and wrapped in braces to form the whole config, saved before
        // start so the manager reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(DGAdMediationManagerTest.PRE_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(DGAdMediationManagerTest.PRE_CONFIG, "{" + String.join(",", placements) + "}").commit();
        core.start();
    }

    /** A config naming only this network fills each placement, and each shows with impression and close. */
    void fillsAndShows(String platform, String extras, String... placements) {
        // shown collects the expected event strings in the order the shows should produce them.
        List<String> json = new ArrayList<>(), shown = new ArrayList<>();
        for (String p : placements) {
            json.add(placement(p, platform, extras));
        }
        start(json.toArray(new String[0]));
        for (String p : placements) {
            // The placement name is the failure message, so a missing fill names the placement.
            assertTrue(p, core.events.contains("onPlacementFilled:" + p + ":" + platform));
        }
        // Cleared so the comparison at the end covers only the show events.
        core.events.clear();
        for (String p : placements) {
            String on = ":" + p + ":" + platform;
            shown.addAll(Arrays.asList("onPlacementRequest:" + p, "onPlacementImpression" + on));
            // banner_0 and hbanner_0 are shown centred as banners and expect only a request and an
            // impression.
            if (p.endsWith("banner_0")) {
                core.manager.showBanner(p, false, false, DGAdAnchor.Center);
            } else {
                core.manager.showPlacement(p);
                // For fullscreen_0 with mopub_1 the expected events are
                // "onPlacementRequest:fullscreen_0", "onPlacementImpression:fullscreen_0:mopub_1"
                // and "onInterstitialDismissed:fullscreen_0:mopub_1"; other placements expect
                // play-completed then disappear.
                shown.addAll(p.startsWith("fullscreen") ? Arrays.asList("onInterstitialDismissed" + on)
                        : Arrays.asList("onRewardedVideoPlayCompleted" + on, "onRewardedVideoDidDisappear" + on));
            }
            // Idles after each show so its callbacks are recorded before the next placement is
            // shown.
            DGAdMediationManagerTest.idle(0);
        }
        // An exact list comparison, so any extra, missing or reordered callback fails.
        assertEquals(shown, core.events);
    }

    static final String[] BANNER_INTERSTITIAL = {"banner_0", "hbanner_0", "fullscreen_0"};
    static final String[] INTERSTITIAL_VIDEO = {"fullscreen_0", "rewardedvideo_0"};

    @Test
    public void adColony() {
        // %s sets each zone id to the placement's own name.
        fillsAndShows("adcolony_1", "\"platform_app_id\": \"app\", \"platform_zone_id\": \"%s\"", INTERSTITIAL_VIDEO);
    }

    @Test
    public void chartboost() {
        fillsAndShows("chartboost_1", "\"platform_app_id\": \"app\", \"platform_app_sign\": \"sign\", \"platform_ad_loc\": \"%s\"", INTERSTITIAL_VIDEO);
    }

    @Test
    public void ironSource() {
        fillsAndShows("ironsource_1", "\"platform_app_id\": \"app\", \"platform_placement_id\": \"%s\"",
                "banner_0", "hbanner_0", "fullscreen_0", "rewardedvideo_0");
    }

    @Test
    public void millennial() {
        fillsAndShows("mmedia_1", "\"platform_apid\": \"dcn\", \"platform_placement_id\": \"%s\"", BANNER_INTERSTITIAL);
    }

    @Test
    public void mobvista() {
        fillsAndShows("mobvista_1", "\"platform_app_id\": \"app\", \"platform_app_key\": \"key\", \"platform_ad_unit_id\": \"%s\"",
                "rewardedvideo_0");
    }

    @Test
    public void moPub() {
        fillsAndShows("mopub_1", "\"platform_ad_unit_id\": \"%s\"", "banner_0", "hbanner_0", "fullscreen_0", "rewardedvideo_0");
    }

    @Test
    public void tapjoy() {
        fillsAndShows("tapjoy_1", "\"platform_sdk_key\": \"key\", \"platform_placement_id\": \"%s\"", INTERSTITIAL_VIDEO);
    }

    @Test
    public void tencent() {
        fillsAndShows("tencent_1", "\"platform_app_key\": \"app\", \"platform_placement_id\": \"%s\"", BANNER_INTERSTITIAL);
    }

    @Test
    public void unityAds() {
        fillsAndShows("unity_1", "\"platform_game_id\": \"game\", \"platform_placement_id\": \"%s\"", INTERSTITIAL_VIDEO);
    }

    @Test
    public void vungle() {
        // The placement id list holds this placement's own id plus "other".
        fillsAndShows("vungle_1", "\"platform_app_id\": \"app\", \"platform_placement_id\": \"%s\", \"platform_placement_ids\": \"%s, other\"",
                "rewardedvideo_0");
    }

    @Test
    public void anAdapterMissingItsKeysFailsAsMisconfiguredAndTheNextNetworkFills() {
        // Tapjoy ranks first with ecpm 4 but lacks a placement id, so it fails as misconfigured
        // and mopub_1 fills instead.
        start(placement("fullscreen_0", "tapjoy_1", "\"platform_sdk_key\": \"key\"", "mopub_1", "\"platform_ad_unit_id\": \"u\""));
        assertTrue(ShadowLog.getLogsForTag("admediation").stream().anyMatch(l -> l.msg.equals(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR.toString())));
        assertFalse(core.events.contains("onPlacementFilled:fullscreen_0:tapjoy_1"));
        assertTrue(core.events.contains("onPlacementFilled:fullscreen_0:mopub_1"));
    }

    @Test
    public void inMobiBannersAlwaysFail() {
        start(placement("banner_0", "inmobi_1", "\"platform_placement_id\": \"p\", \"platform_account_id\": \"a\""));
        // Ten seconds of idling leaves room for retries, yet banner_0 never becomes cached.
        DGAdMediationManagerTest.idle(10000);
        assertTrue(core.events.contains("onPlacementSDKRequest:banner_0:inmobi_1"));
        assertFalse(core.manager.hasCached("banner_0"));
        assertTrue(ShadowLog.getLogsForTag("admediation").stream().anyMatch(l -> l.msg.equals("InMobiBanner is disabled!")));
    }

    /** A listener of this interface that records the name of each call. */
    static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }

    @Test
    public void aBannerAdapterLoadedAgainAnswersOnceFromItsNewestView() {
        for (DGAdBannerCustomEvent banner : new DGAdBannerCustomEvent[] {new GooglePlayServicesBanner(), new MopubBanner()}) {
            List<String> calls = new ArrayList<>();
            DGAdBannerCustomEvent.DGAdBannerCustomEventListener listener = recorder(DGAdBannerCustomEvent.DGAdBannerCustomEventListener.class, calls);
            Map<String, Object> extras = new HashMap<>();
            extras.put("adWidth", 320);
            extras.put("adHeight", 50);
            // Each adapter reads its unit id under its own key.
            String key = banner instanceof MopubBanner ? MopubBanner.APP_ID_KEY : GooglePlayServicesBanner.APP_ID_KEY;
            // Two loads, with units "a" then "b", run before any idling, and only one
            // onBannerLoaded is heard, so the earlier load's answer is dropped.
            for (String unit : new String[] {"a", "b"}) {
                extras.put(key, unit);
                banner.loadBanner(RuntimeEnvironment.getApplication(), listener, extras);
            }
            DGAdMediationManagerTest.idle(0);
            assertEquals(Arrays.asList("onBannerLoaded"), calls);
            // A further load after idling answers again, giving the second call.
            banner.loadBanner(RuntimeEnvironment.getApplication(), listener, extras);
            DGAdMediationManagerTest.idle(0);
            assertEquals(Arrays.asList("onBannerLoaded", "onBannerLoaded"), calls);
        }
    }

    @Test
    public void anIronSourceInterstitialLoadingAgainHearsItsOwnResult() {
        // loadInterstitial is given a real set-up Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> extras = new HashMap<>();
        extras.put(IronSourceInterstitial.APP_ID_KEY, "app");
        extras.put(IronSourceInterstitial.PLACEMENT_KEY, "p");
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        IronSourceInterstitial a = new IronSourceInterstitial(), b = new IronSourceInterstitial();
        Class<DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener> type = DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener.class;
        // The order is a, then b, then a again. a's listener hears two loads and b's hears one, so
        // each instance's result reaches its own listener even though both use the same app and
        // placement.
        a.loadInterstitial(activity, recorder(type, first), extras);
        DGAdMediationManagerTest.idle(0);
        b.loadInterstitial(activity, recorder(type, second), extras);
        DGAdMediationManagerTest.idle(0);
        a.loadInterstitial(activity, recorder(type, first), extras);
        DGAdMediationManagerTest.idle(0);
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialLoaded"), first);
        assertEquals(Arrays.asList("onInterstitialLoaded"), second);
    }

    @Test
    public void convertErrorMapsEachNetworksCodes() {
        // Expected and actual lists pair by position; a null MoPub code maps to UNSPECIFIED.
        assertEquals(Arrays.asList(DGAdErrorCode.NO_FILL, DGAdErrorCode.WARMUP, DGAdErrorCode.SERVER_ERROR, DGAdErrorCode.INTERNAL_ERROR,
                DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.NETWORK_NO_FILL, DGAdErrorCode.NETWORK_INVALID_STATE,
                DGAdErrorCode.VIDEO_NOT_AVAILABLE, DGAdErrorCode.VIDEO_PLAYBACK_ERROR, DGAdErrorCode.UNSPECIFIED),
                Arrays.asList(ConvertError.fromMopub(MoPubErrorCode.NO_FILL), ConvertError.fromMopub(MoPubErrorCode.WARMUP),
                        ConvertError.fromMopub(MoPubErrorCode.SERVER_ERROR), ConvertError.fromMopub(MoPubErrorCode.INTERNAL_ERROR),
                        ConvertError.fromMopub(MoPubErrorCode.NO_CONNECTION), ConvertError.fromMopub(MoPubErrorCode.NETWORK_NO_FILL),
                        ConvertError.fromMopub(MoPubErrorCode.NETWORK_INVALID_STATE), ConvertError.fromMopub(MoPubErrorCode.VIDEO_NOT_AVAILABLE),
                        ConvertError.fromMopub(MoPubErrorCode.VIDEO_PLAYBACK_ERROR), ConvertError.fromMopub((MoPubErrorCode) null)));
        // Native error codes map the same way, with null again giving UNSPECIFIED.
        assertEquals(Arrays.asList(DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.INVALID_RESPONSE, DGAdErrorCode.IMAGE_DOWNLOAD_FAILURE,
                DGAdErrorCode.NETWORK_NO_FILL, DGAdErrorCode.ADAPTER_NOT_FOUND, DGAdErrorCode.UNSPECIFIED),
                Arrays.asList(ConvertError.fromMopub(NativeErrorCode.CONNECTION_ERROR), ConvertError.fromMopub(NativeErrorCode.INVALID_RESPONSE),
                        ConvertError.fromMopub(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE), ConvertError.fromMopub(NativeErrorCode.NETWORK_NO_FILL),
                        ConvertError.fromMopub(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND), ConvertError.fromMopub((NativeErrorCode) null)));
        DGAdErrorCode i = DGAdErrorCode.INTERNAL_ERROR, c = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR, s = DGAdErrorCode.NETWORK_INVALID_STATE,
                n = DGAdErrorCode.NO_FILL, u = DGAdErrorCode.UNSPECIFIED;
        // The AdMob and Facebook codes pair by position with i, c, s, n, u; for example AdMob 3
        // and Facebook 1001 both give NO_FILL.
        int[] admob = {0, 1, 2, 3, 4}, facebook = {2001, 1002, 1000, 1001, 1003};
        for (int k = 0; k < 5; k++) {
            assertEquals(Arrays.asList(i, c, s, n, u).get(k), ConvertError.fromAdmob(admob[k]));
            assertEquals(Arrays.asList(i, c, s, n, u).get(k), ConvertError.fromFacebook(facebook[k]));
        }
        // IronSource 520 gives NO_CONNECTION, 524, 526 and 501 give a configuration error, 509
        // gives NO_FILL and 500 gives UNSPECIFIED; Millennial 1 gives a configuration error.
        int[] ironSource = {520, 524, 526, 501, 509, 500}, millennial = {1, 4, 3, 2, 5, 6};
        List<DGAdErrorCode> is = Arrays.asList(DGAdErrorCode.NO_CONNECTION, c, c, c, n, u),
                mm = Arrays.asList(c, i, DGAdErrorCode.WARMUP, DGAdErrorCode.NO_CONNECTION, DGAdErrorCode.NETWORK_NO_FILL, u);
        for (int k = 0; k < 6; k++) {
            assertEquals(is.get(k), ConvertError.fromIronSource(ironSource[k]));
            assertEquals(mm.get(k), ConvertError.fromMillennial(millennial[k]));
        }
    }

    @Test
    public void theRequestStackSendsItsUserAgent() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the request URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> agents = new ArrayList<>();
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            // A 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The user agent given to the constructor is expected on the request; no extra headers
            // are passed.
            int status = new DGAdRequestQueueHttpStack("CrazyDentist/2").performRequest(
                    new Request<Void>("http://127.0.0.1:" + server.getAddress().getPort() + "/ad"), null).getStatusLine().getStatusCode();
            assertEquals(204, status);
            // Exactly one request reached the server, and it carried that agent.
            assertEquals(Arrays.asList("CrazyDentist/2"), agents);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
