/*
 * Tests the native-ad path end to end under Robolectric, with native_0 filled by mopub_1 once the
 * main activity starts. Each test resets the shared mediation core and clears the helper's static
 * singleton and ad. It then installs a proxy listener that records every mediation callback, and
 * drives the static DGAdNativeHelper methods. Each recorded event is the callback's argument array
 * with slot 0 rewritten to "method:placement". Assertions therefore read the platform id from slot
 * 1 and the ad object from slot 2. The anonymous core subclass re-installs that proxy through
 * listen, so the callbacks reach this test rather than the activity's own listener.
 */
package com.ixnotia.admediation;

import static com.ixnotia.admediation.DGAdMediationManagerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** native_0 through MoPub, shown by DGAdNativeHelper as EcpmAdSupport and NativeHelper call it. */
@RunWith(RobolectricTestRunner.class)
public class DGAdNativeHelperTest {

    /**
     * Entries keep call order; JUnit builds a new test instance per test, so the list starts empty
     * in each test.
     */
    final List<Object[]> events = new ArrayList<>();
    /**
     * Fetched in reset only after the static fields are cleared, so it is the NativeAd created for
     * this test.
     */
    DGAdNativeHelper.NativeAd ad;
    /**
     * Kept as a field so the listen override can install the same proxy again after the core
     * starts.
     */
    DGAdMediationManager.DGAdMediationManagerListener listener;
    /** Starts the main activity as the shared test does, then listens in place of the activity's listener. */
    final DGAdMediationManagerTest core = new DGAdMediationManagerTest() {
        @Override
        void listen() {
            // The field is read at call time, so this is always the proxy made by the latest
            // reset.
            DGAdMediationManager.getInstance().setListener(listener);
        }
    };

    void start() {
        core.start();
    }

    @Before
    public void reset() throws Exception {
        core.reset();
        // Clearing both statics makes getNativeAd below build a fresh instance; otherwise layouts,
        // tokens and listeners from an earlier test would carry over.
        ReflectionHelpers.setStaticField(DGAdNativeHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DGAdNativeHelper.class, "mNativeAd", null);
        DGAdMediationManager.getInstance().setListener(listener = (DGAdMediationManager.DGAdMediationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DGAdMediationManager.DGAdMediationManagerListener.class},
                (proxy, method, args) -> {
                    // Cloned so rewriting slot 0 leaves the caller's argument array untouched.
                    Object[] event = args.clone();
                    // Assumes every listener method passes a DGAdPlacement first; for example
                    // onPlacementFilled on native_0 is stored as "onPlacementFilled:native_0".
                    event[0] = method.getName() + ":" + ((DGAdPlacement) args[0]).getPlacement();
                    events.add(event);
                    return null;
                }));
        ad = DGAdNativeHelper.getNativeAd();
    }

    /** Starts the activity (native_0 fills) and shows the ad as the game does. */
    DGAdNativeAd show(String theme) {
        start();
        // "level_3" becomes the ad's token, and the idle lets the show work run before the private
        // mNativeAd field is read.
        DGAdNativeHelper.showNativeAd(false, theme, "level_3");
        idle(0);
        return ReflectionHelpers.getField(ad, "mNativeAd");
    }

    /**
     * Matches slot 0 exactly and keeps recording order, so get(0) is the earliest such event.
     */
    List<Object[]> events(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] e : events) {
            if (e[0].equals(name)) found.add(e);
        }
        return found;
    }

    @Test
    public void hasNativeAdTurnsTrueOnceNative0Fills() {
        // Nothing has been requested before start, so no native ad is available yet.
        assertFalse(DGAdNativeHelper.hasNativeAd());
        start();
        assertTrue(DGAdNativeHelper.hasNativeAd());
        // Slot 1 of a fill event is the platform that filled.
        assertEquals("mopub_1", events("onPlacementFilled:native_0").get(0)[1]);
    }

    @Test
    public void showNativeAdShowsTheThemedAdWithTheTokenAndReportsItsImpression() {
        DGAdNativeAd nativeAd = show(DGAdNativeHelper.nativeTheme);
        RelativeLayout layout = ad.getAdLayout();
        // The ad layout is attached directly under the shared ad parent layout.
        assertSame(DGAdUtils.getAdParentLayout(), layout.getParent());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("level_3", nativeAd.getToken());
        TextView title = layout.findViewById(R.id.native_title);
        Button cta = layout.findViewById(R.id.native_cta);
        assertEquals("MoPub stand-in ad", title.getText().toString());
        assertTrue(title.isShown());
        // The theme's three colours are compared with colorFromHexRGB applied to the same
        // integers, so these checks do not depend on how that conversion works.
        assertEquals(DGAdUtils.colorFromHexRGB(213368), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(DGAdUtils.colorFromHexRGB(16777215), title.getCurrentTextColor());
        assertEquals(DGAdUtils.colorFromHexRGB(10271033), ((ColorDrawable) cta.getBackground()).getColor());
        // The themed call-to-action is stretched to the full layout width.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, cta.getLayoutParams().width);

        List<Object[]> impressions = events("onPlacementImpression:native_0");
        // Exactly one impression is expected for one show, and slot 2 is the very DGAdNativeAd
        // object that was shown.
        assertEquals(1, impressions.size());
        assertEquals("mopub_1", impressions.get(0)[1]);
        assertSame(nativeAd, impressions.get(0)[2]);
    }

    @Test
    public void tappingTheAdOrItsCallToActionReportsAClick() {
        // An empty theme still shows the ad, so click handling is tested without theming.
        DGAdNativeAd nativeAd = show("");
        View adView = ReflectionHelpers.getField(ad, "mAdView");
        // Tapping the whole ad view and tapping its call-to-action each yield a click, which gives
        // the two events checked below.
        adView.performClick();
        adView.findViewById(R.id.native_cta).performClick();
        List<Object[]> clicks = events("onPlacementClick:native_0");
        assertEquals(2, clicks.size());
        assertEquals("mopub_1", clicks.get(0)[1]);
        assertSame(nativeAd, clicks.get(1)[2]);
    }

    @Test
    public void setNativeAdRectPlacesTheAdFromTheBottomWithAdjust() {
        start();
        // The float x of 20.7 is truncated to a left margin of 20. With adjust true the top margin
        // is the parent height minus 700; for example, a parent 1920 tall gives 1220.
        DGAdNativeHelper.setNativeAdRect(20.7f, 700, 600, 400, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getAdLayout().getLayoutParams();
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(DGAdUtils.getAdParentSize().y - 700, params.topMargin);
        // With adjust false, y is used as the top margin unchanged.
        DGAdNativeHelper.setNativeAdRect(20, 700, 600, 400, false);
        assertEquals(700, ((RelativeLayout.LayoutParams) ad.getAdLayout().getLayoutParams()).topMargin);
    }

    @Test
    public void hideKeepsTheAdUnlessDestroyed() {
        DGAdNativeAd nativeAd = show("");
        View adView = ReflectionHelpers.getField(ad, "mAdView");
        // hideNativeAd(false) only hides the layout, so showing again reuses the same ad view and
        // keeps the earlier token even though the new token is null.
        DGAdNativeHelper.hideNativeAd(false);
        assertEquals(View.GONE, ad.getAdLayout().getVisibility());
        DGAdNativeHelper.showNativeAd(true, null, null);
        assertSame(adView, ReflectionHelpers.getField(ad, "mAdView"));
        assertEquals("level_3", nativeAd.getToken());
        assertTrue(adView.isShown());

        // hideNativeAd(true) detaches the ad view, so a later tap on it reports no click.
        DGAdNativeHelper.hideNativeAd(true);
        assertEquals(View.GONE, ad.getAdLayout().getVisibility());
        assertNull(adView.getParent());
        adView.performClick();
        assertTrue(events("onPlacementClick:native_0").isEmpty());
    }

    @Test
    public void theCloseButtonReachesTheListener() {
        List<DGAdNativeHelper.NativeAd> closed = new ArrayList<>();
        // The listener takes a single NativeAd, so a method reference to add records each close.
        DGAdNativeHelper.getInstance().setListener(closed::add);
        // Enabled before show, so the close button exists when the ad view is built.
        ad.setEnableClose(true);
        show("");
        View close = ReflectionHelpers.getField(ad, "mCloseBt");
        assertTrue(close.isShown());
        // A positive top margin on the native layout leaves room above it for the close button.
        int closeHeight = ((RelativeLayout.LayoutParams) ((View) ReflectionHelpers.getField(ad, "mNativeLayout"))
                .getLayoutParams()).topMargin;
        assertTrue(closeHeight > 0);
        // One close click notifies the listener with this ad, hides the layout and drops the ad
        // view.
        close.performClick();
        assertEquals(1, closed.size());
        assertSame(ad, closed.get(0));
        assertEquals(View.GONE, ad.getAdLayout().getVisibility());
        assertNull(ReflectionHelpers.getField(ad, "mAdView"));
    }

    @Test
    public void aBadThemeIsLoggedAndLeavesTheAdShown() {
        // A truncated theme JSON is logged under the tag "admediation" as "setNativeTheme:"
        // followed by the theme, and the ad still shows with its call-to-action.
        show("{color_bg:");
        assertTrue(ShadowLog.getLogsForTag("admediation").stream().anyMatch(l -> l.msg.equals("setNativeTheme:{color_bg:")));
        assertEquals(View.VISIBLE, ad.getAdLayout().getVisibility());
        assertTrue(ad.getAdLayout().findViewById(R.id.native_cta).isShown());
    }

    @Test
    public void anEmptyOrMissingAdUnitIdFails() {
        // The "fetch": "all" option is set, and ecpm 2 versus 1 ranks mopub_1 first. mopub_1 has
        // an empty unit id and mopub_2 has none at all.
        String saved = "{\"options\": {\"fetch\": \"all\"}, \"native_0\": {\"platforms\": {\"mopub_1\": {\"platform_ad_unit_id\": \"\"}, \"mopub_2\": {}},"
                + " \"countries\": {\"all\": [{\"platform\": \"mopub_1\", \"ecpm\": 2}, {\"platform\": \"mopub_2\", \"ecpm\": 1}]}}}";
        // Stored under the PRE_CONFIG key in preferences of the same name before start, so start
        // loads this config.
        RuntimeEnvironment.getApplication().getSharedPreferences(DGAdMediationManagerTest.PRE_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(DGAdMediationManagerTest.PRE_CONFIG, saved).commit();
        start();
        assertFalse(DGAdNativeHelper.hasNativeAd());
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("admediation").forEach(l -> logs.add(l.msg));
        // An empty unit id fails as NETWORK_NO_FILL, while a missing one fails as
        // ADAPTER_CONFIGURATION_ERROR.
        assertTrue(logs.contains("onNativeAdFailed:mopub_1 error:NETWORK_NO_FILL"));
        assertTrue(logs.contains("onNativeAdFailed:mopub_2 error:ADAPTER_CONFIGURATION_ERROR"));
        DGAdNativeHelper.showNativeAd(false, DGAdNativeHelper.nativeTheme, "t");
        // Showing without a fill leaves the layout INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ad.getAdLayout().getVisibility());
    }
}
