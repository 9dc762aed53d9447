/*
 * Every test starts from a reset state. setUp clears the non-final statics of the bridge,
 * mediation and cross-promotion classes. It then puts back EcpmAdSupport's status objects and
 * banner defaults, drops the mediation singleton, resets the fake NativeLibrary, and creates
 * MainActivity, whose onCreate wires everything up again. Time moves only when the main looper is
 * idled, so idle(ms) stands in for waiting, and resume() adds 3.5 s for the config and the first
 * fills. The UnityMessages rule captures messages to Unity, and sent() reads them after draining
 * pending main-thread tasks. NativeLibrary records native calls in NativeLibrary.calls and returns
 * whatever NativeLibrary.set stored.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extra.DGAdChartboostUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.lanvavo.diguogameshow.FGBannerShower;
import com.lanvavo.diguogameshow.FGBannerView;
import com.lanvavo.diguogameshow.FGNativeHelper;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.tp.android.crazydentist2match3game.MainActivity;
import com.tp.android.crazydentist2match3game.NativeAdScreenTest;
import com.tp.android.crazydentist2match3game.R;

import nativelib.NativeLibrary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The ad bridge as Unity drives it: EcpmAdSupport's and NativeHelper's static methods. */
@RunWith(RobolectricTestRunner.class)
public class EcpmAdSupportTest {

    /**
     * Passed wherever a native show call needs a theme.
     */
    static final String THEME = "{\"color_bg\":1}";
    /**
     * A cross-promotion item as getNativeItem returns it. Its c_tag 9, package and store_url come
     * back as the first three arguments of setNativeIsPresented, as in PRESENTED.
     */
    static final String ITEM = "{\"c_tag\":9,\"c_native_img_url\":\"none.png\",\"package\":\"com.f\",\"native_img_url\":\"http://i/f.png\","
            + "\"store_url\":\"market://f\",\"name\":\"Farm\",\"button\":\"Play\",\"native_desc\":\"Grow\"}";
    static final String PRE_CONFIG = "a3f767c88d0e8bc7e22424b06ef55a9a";  // DGAdConfig's saved config
    /**
     * Each check adds the token and the closing parenthesis to this prefix.
     */
    static final String PRESENTED = "MeltenoGameShow.setNativeIsPresented(9, com.f, market://f, ";

    @Rule
    public final UnityMessages unity = new UnityMessages();
    private ActivityController<MainActivity> controller;
    private Activity activity;
    private DGAdMediationManager manager;

    @Before
    public void setUp() throws Exception {
        // Non-final statics outlive a test within the same JVM, so each listed class is reset
        // before the activity is built again.
        for (Class<?> c : new Class<?>[] {EcpmAdSupport.class, NativeHelper.class, DGAdNativeHelper.class, FGNativeHelper.class,
                FGBannerView.class, DGAdConfig.class, DGAdLifecycleManager.class, DGAdAnalytics.class, DGAdNetwork.class,
                DGAdUtils.class, DGAdChartboostUtils.class}) {
            clearStatics(c);
        }
        // clearStatics set these to null, but the bridge needs live ADStatus objects, so fresh
        // ones take their place.
        for (String f : new String[] {"sBannerStatus", "sNativeStatus", "sNativeExitStatus"}) {
            ReflectionHelpers.setStaticField(EcpmAdSupport.class, f, new EcpmAdSupport.ADStatus());
        }
        // Puts back the non-null banner settings the tests rely on: centred anchor, empty spread
        // token and plain banner type.
        ReflectionHelpers.setStaticField(EcpmAdSupport.class, "sBannerAnchor", DGAdAnchor.Center);
        ReflectionHelpers.setStaticField(EcpmAdSupport.class, "sSpreadbannerToken", "");
        ReflectionHelpers.setStaticField(EcpmAdSupport.class, "sBannerType", EcpmAdSupport.DGBannerType.banner);
        // With the singleton cleared, getInstance builds a fresh manager bound to the new
        // activity.
        ReflectionHelpers.setStaticField(DGAdMediationManager.class, "mInstance", null);
        NativeLibrary.reset();
        // Only create() runs here. Tests that need fills call resume(), and the auto-spread test
        // acts before it.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        manager = DGAdMediationManager.getInstance();
    }

    static void clearStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                // Booleans get false and everything else null. A static int or long would make set
                // throw IllegalArgumentException, so the listed classes may hold only boolean and
                // reference statics.
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    static void idle(long ms) {
        // Advances the fake clock by ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the activity up to resumed and waits out the mediation's config and first fills. */
    void resume() {
        // Then 3500 ms of fake time, enough for the config and the first fills to finish.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle(3500);
    }

    /** resume(), then forgets what the fills sent. */
    void loaded() {
        resume();
        // Drains the load messages, so later assertions see only what the test itself causes.
        sent();
    }

    /** The Unity messages since the last call, as "method payload". */
    List<String> sent() {
        // Runs the posted main-thread tasks first, so bridge messages still in the queue reach the
        // rule before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return unity.sent();
    }

    boolean shown(String placement) {
        // Checks only the visibility flag of the placement's banner view, not whether the view is
        // attached.
        return ((DGAdBannerPlacement) manager.getPlacement(placement)).getBannerView().getVisibility() == View.VISIBLE;
    }

    /** The cross-promotion engine has a native item. */
    static void spreadNative() {
        // The fake native library answers true to hasNative and returns ITEM as the item.
        NativeLibrary.set("MeltenoGameShow.hasNative", true);
        NativeLibrary.set("MeltenoGameShow.getNativeItem", ITEM);
    }

    @Test
    public void hbannerShowsThenTurnsIntoTheBannerAfterTwoSecondsAndHideBannerHidesBoth() {
        loaded();
        // The token array is indexed by banner type, so h_tok at index 1 belongs to the hbanner,
        // which shows first.
        EcpmAdSupport.showADTracker(true, true, 1, new String[] {"b_tok", "h_tok"});
        assertEquals(Arrays.asList("adDidShow h_tok"), sent());
        assertTrue(shown("hbanner_0"));
        // 1900 ms is just short of the switch, so nothing has been sent yet.
        idle(1900);
        assertEquals(Arrays.asList(), sent());
        // The last 100 ms reach 2000 ms, when the banner replaces the hbanner and reports its own
        // token.
        idle(100);
        assertEquals(Arrays.asList("adDidShow b_tok"), sent());
        assertTrue(shown("banner_0"));
        assertFalse(shown("hbanner_0"));
        // The banner takes the hbanner's edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                ((DGAdBannerPlacement) manager.getPlacement("banner_0")).getBannerView().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));

        // Hiding sends nothing to Unity.
        EcpmAdSupport.showADTracker(false, true, 0, "b_tok");
        assertFalse(shown("banner_0"));
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void autoSpreadBannerCoversUntilTheBannerFillsAndTheChosenSpreadBannerReplacesIt() {
        // The activity is only created, so no mediation fill exists yet, and the spread banner
        // fills the slot at once.
        EcpmAdSupport.setAutoSpreadBanner(true);
        // FGBannerShower needs an item to display, and nothing else supplies one here.
        FGBannerShower.setItem("com.a", "http://i/a.png", "market://a", 3, "none.png", "Alpha", "Get");
        EcpmAdSupport.showADTracker(true, false, 0, "b_tok");
        assertTrue(FGBannerShower.isVisible());
        // Once the banner fills during resume, the spread banner gives way.
        resume();
        assertFalse(FGBannerShower.isVisible());
        assertTrue(shown("banner_0"));
        List<String> sent = sent();
        // contains rather than equals, because other placements' messages arrive in the same
        // drain.
        assertTrue(sent.toString(), sent.contains("adDidLoad b_tok") && sent.contains("adDidShow b_tok"));

        // Banner type 2 picks the spread banner, which hides the mediation banner.
        EcpmAdSupport.showADTracker(true, false, 2, "s_tok");
        assertTrue(FGBannerShower.isVisible());
        assertFalse(shown("banner_0"));
        EcpmAdSupport.hideBanner();
        assertFalse(FGBannerShower.isVisible());
    }

    @Test
    public void interstitialFromTheMediationPausesTheBannerElseTheSpreadOneShows() {
        loaded();
        EcpmAdSupport.showBanner(false, EcpmAdSupport.DGBannerType.banner, "b_tok");
        sent();
        // The interstitial filled during loaded().
        assertTrue(EcpmAdSupport.hasInterstitial());
        EcpmAdSupport.showInterstitial("i_tok");
        assertFalse(shown("banner_0"));
        // The fake interstitial closes within the drain that sent() performs. That is why the
        // banner is hidden before sent() and shown again after it.
        assertEquals(Arrays.asList("adDidShow i_tok", "onInterstitialDismissed i_tok"), sent());
        assertTrue(shown("banner_0"));

        // From here the mediation reports no interstitial, so the call falls through to the
        // engine, whose hasInterstitial is faked to true.
        manager.setNoAdDefault();
        assertFalse(EcpmAdSupport.hasInterstitial());
        NativeLibrary.set("MeltenoGameShow.hasInterstitial", true);
        EcpmAdSupport.showInterstitial("s_tok");
        assertTrue(NativeLibrary.calls.contains("MeltenoGameShow.showInterstitial(s_tok)"));
        assertFalse(shown("banner_0"));
        // Closing through the delegate is what brings the banner back.
        MeltenoGameShow.getDelegate().didCloseInterstitial();
        assertTrue(shown("banner_0"));
    }

    @Test
    public void rewardedVideoSendsExactlyOneVideoDismissPerPlay() {
        loaded();
        assertTrue(EcpmAdSupport.hasRewardedVideoOnly());
        EcpmAdSupport.showRewardedVideoOnly("v_tok");
        // A normal play sends its show and then a single dismiss with 1.
        assertEquals(Arrays.asList("adDidShow v_tok", "videoDismiss 1"), sent());

        EcpmAdSupport ads = EcpmAdSupport.getInstance();
        // Driven straight on the listener: failing to play reports -1, the next disappear reports
        // 0, and a repeated disappear sends nothing.
        ads.onRewardedVideoDidFailToPlay(manager.getPlacement("rewardedvideo_0"), "");
        ads.onRewardedVideoDidDisappear(manager.getPlacement("rewardedvideo_0"), "");
        ads.onRewardedVideoDidDisappear(manager.getPlacement("rewardedvideo_0"), "");
        assertEquals(Arrays.asList("videoDismiss -1", "videoDismiss 0"), sent());
    }

    @Test
    public void nativeAdPausesTheBannerAndHidingItResumesIt() {
        loaded();
        EcpmAdSupport.showBanner(false, EcpmAdSupport.DGBannerType.banner, "b_tok");
        EcpmAdSupport.showNativeAd(THEME, "n_tok");
        // Showing the native ad pauses the banner.
        assertFalse(shown("banner_0"));
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());

        // An interstitial pauses the native ad, and the banner stays paused under it.
        EcpmAdSupport.pauseAD();
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        assertFalse(shown("banner_0"));
        EcpmAdSupport.resumeAD();
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());
        // The resumed native ad pauses again for the next one.
        EcpmAdSupport.pauseAD();
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        // Undoes the second pause, so the hide below starts from a visible native ad.
        EcpmAdSupport.resumeAD();

        // Hiding the native ad ends its pause on the banner.
        EcpmAdSupport.hideNativeAd(false);
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        assertTrue(shown("banner_0"));
    }

    @Test
    public void nativeAdXTakesTheDefaultThemeForAnEmptySkinSitsAtItsPosMarginAndCloses() {
        loaded();
        EcpmAdSupport.showBanner(false, EcpmAdSupport.DGBannerType.banner, "b_tok");
        // Position 0 puts the content at the bottom margin. Position 2, further down, puts it at
        // the top margin.
        EcpmAdSupport.showNativeAdX("{}", "x_tok", 0);
        assertFalse(shown("banner_0"));
        RelativeLayout layout = NativeHelper.getNativeAdXLayout();
        // The X layout is attached to the same parent layout MainActivity gave the helpers.
        assertSame(DGAdUtils.getAdParentLayout(), layout.getParent());
        RelativeLayout content = layout.findViewById(R.id.ContentLayout);
        RelativeLayout ad = NativeHelper.getNativeAdX().getAdLayout();
        assertSame(content, ad.getParent());
        assertTrue(ad.isShown());
        // The empty skin "{}" gets the default background, compared after colorFromHexRGB converts
        // it.
        assertEquals(DGAdUtils.colorFromHexRGB(15790320), ((ColorDrawable) ad.getBackground()).getColor());
        // Twice the 75-dip size: for example, 2 × 150 px where 75 dips come to 150 px.
        int margin = 2 * DGAdDips.dipsToIntPixels(75, activity);
        assertEquals(margin, ((RelativeLayout.LayoutParams) content.getLayoutParams()).bottomMargin);

        EcpmAdSupport.closeNativeAdX();
        // Closing detaches the whole X layout and lets the paused banner back.
        assertNull(layout.getParent());
        assertTrue(shown("banner_0"));
        idle(1000);  // native_0 fills again
        EcpmAdSupport.showNativeAdX("{}", "x_tok", 2);
        content = NativeHelper.getNativeAdXLayout().findViewById(R.id.ContentLayout);
        // The same margin, now on the top edge for position 2.
        assertEquals(margin, ((RelativeLayout.LayoutParams) content.getLayoutParams()).topMargin);
    }

    @Test
    public void exitDialogWithANativeAdPausesAdsNoResumesThemAndYesQuits() {
        loaded();
        EcpmAdSupport.showNativeAd(THEME, "n_tok");
        idle(1000);
        EcpmAdSupport.showExitNativeDlg(THEME, "e_tok");
        RelativeLayout exit = NativeHelper.getExitLayout();
        assertSame(DGAdUtils.getAdParentLayout(), exit.getParent());
        assertSame(exit, NativeHelper.getNativeAdExit().getAdLayout().getParent());
        assertTrue(NativeHelper.getNativeAdExit().getAdLayout().isShown());
        // While the dialog shows, the standing native ad is paused.
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        assertEquals(Arrays.asList("adDidShow n_tok", "adDidShow e_tok"), sent());
        // An interstitial over the dialog pauses it, and the native ad stays paused.
        EcpmAdSupport.pauseAD();
        assertFalse(NativeHelper.getNativeAdExit().getAdLayout().isShown());
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        EcpmAdSupport.resumeAD();
        assertTrue(NativeHelper.getNativeAdExit().getAdLayout().isShown());
        // After the resume the dialog comes back, but the native ad stays paused behind it.
        assertFalse(DGAdNativeHelper.getNativeAd().isVisible());
        sent();

        // No closes the dialog and brings back the native ad without any message.
        exit.findViewById(R.id.no).performClick();
        assertNull(exit.getParent());
        assertTrue(DGAdNativeHelper.getNativeAd().isVisible());
        assertEquals(Arrays.asList(), sent());

        EcpmAdSupport.showExitNativeDlg(THEME, "e_tok");
        NativeHelper.getExitLayout().findViewById(R.id.yes).performClick();
        // Yes sends onAppQuit with an empty payload.
        assertEquals(Arrays.asList("onAppQuit "), sent());
    }

    @Test
    public void withoutTheMediationNativeTheSpreadItemShowsElseThePlainExitDialog() throws Exception {
        // Loads the bundled ecpm.json, removes native_0, and saves it where DGAdConfig reads its
        // stored config, so the mediation has no native placement.
        JSONObject config = new JSONObject(new String(activity.getAssets().open("ecpm.json").readAllBytes()));
        config.remove("native_0");
        // commit writes synchronously, so the change is in place before loaded() lets the config
        // load.
        activity.getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE).edit().putString(PRE_CONFIG, config.toString()).commit();
        loaded();
        spreadNative();
        EcpmAdSupport.showNativeAd(THEME, "n_tok");
        assertTrue(FGNativeHelper.getNativeAd().isVisible());
        EcpmAdSupport.showExitNativeDlg(THEME, "e_tok");
        RelativeLayout exit = NativeHelper.getExitLayout();
        assertSame(exit, NativeHelper.getFGNativeAdExit().getAdLayout().getParent());
        // The standing ad and the exit ad each report their presentation to the engine with the
        // item's tag, package and store URL, under their own tokens.
        assertTrue(NativeLibrary.calls.containsAll(Arrays.asList(PRESENTED + "n_tok)", PRESENTED + "e_tok)")));
        assertFalse(FGNativeHelper.getNativeAd().isVisible());
        NativeAdScreenTest.tapWord(activity, exit, "No");
        assertTrue(FGNativeHelper.getNativeAd().isVisible());

        // With no engine item and no mediation native, the dialog falls back to the plain form.
        NativeLibrary.set("MeltenoGameShow.hasNative", false);
        EcpmAdSupport.showExitNativeDlg(THEME, "e_tok");
        exit = NativeHelper.getExitLayout();
        ViewGroup ad = exit.findViewById(R.id.native_ad);
        // The plain dialog keeps an empty 90-dip space where the ad would go.
        assertEquals(DGAdDips.dipsToIntPixels(90, activity), ad.getLayoutParams().height);
        assertEquals(0, ad.getChildCount());
        assertEquals(5, exit.getChildCount());
        NativeAdScreenTest.tapWord(activity, exit, "Yes");
        assertNull(exit.getParent());
        assertEquals(Arrays.asList("onAppQuit "), sent());
    }

    @Test
    public void clicksAndImpressionsReachUnityNativesWithTheirOwnToken() {
        loaded();
        EcpmAdSupport.showBanner(true, EcpmAdSupport.DGBannerType.banner, "b_tok");
        sent();
        View adView = ((ViewGroup) ((DGAdBannerPlacement) manager.getPlacement("banner_0")).getBannerView()).getChildAt(0);
        ((AdListener) ReflectionHelpers.getField(adView, "listener")).onAdOpened();
        // Opening the banner's ad counts as a click and reports the banner's own token.
        assertEquals(Arrays.asList("adDidClick b_tok"), sent());

        EcpmAdSupport.showNativeAd(THEME, "n_tok");
        // The native ad's show reports n_tok, not the banner's token.
        assertEquals(Arrays.asList("adDidShow n_tok"), sent());
        // A tap on the native call-to-action reports a click under the native token.
        DGAdNativeHelper.getNativeAd().getAdLayout().findViewById(com.ixnotia.admediation.base.R.id.native_cta).performClick();
        assertEquals(Arrays.asList("adDidClick n_tok"), sent());
    }

    @Test
    public void tokenArrayIsIndexedByBannerTypeAndShortTokensAreSentEmpty() {
        loaded();
        // A one-element array has no index 1, so the hbanner reports an empty token. After 2 s the
        // banner reports index 0.
        EcpmAdSupport.showBanner(false, EcpmAdSupport.DGBannerType.hbanner, new String[] {"b_tok"});
        assertEquals(Arrays.asList("adDidShow "), sent());
        idle(2000);
        assertEquals(Arrays.asList("adDidShow b_tok"), sent());

        // A token as short as "ab" comes back empty in both the show and the dismiss message.
        EcpmAdSupport.showInterstitial("ab");
        assertEquals(Arrays.asList("adDidShow ", "onInterstitialDismissed "), sent());
    }

    @Test
    public void adStatusPausesOnceAndResumesOnlyWhatThePauseHid() {
        EcpmAdSupport.ADStatus banner = new EcpmAdSupport.ADStatus();
        assertFalse(banner.shouldPause());  // not shown: nothing to pause
        banner.shown = true;
        assertTrue(banner.shouldPause());
        assertFalse(banner.shouldPause());  // nested pause
        // The resume that follows the single effective pause is the one that counts.
        assertTrue(banner.shouldResume(true, true));
        assertFalse(banner.shouldResume(true, true));  // nested resume

        banner.shouldPause();
        banner.shown = false;  // hidden by the user while paused
        assertFalse(banner.shouldResume(true, true));

        // Unlike the banner, a native ad that the pause itself hid still resumes.
        EcpmAdSupport.ADStatus nativeAd = new EcpmAdSupport.ADStatus();
        nativeAd.shown = true;
        nativeAd.shouldPause();
        nativeAd.shown = false;  // the pause hid it
        assertTrue(nativeAd.shouldResume());
        // After one no-argument resume, the one-argument form still reports true, and only then
        // does the no-argument form return false.
        assertTrue(nativeAd.shouldResume(true));
        assertFalse(nativeAd.shouldResume());
    }
}
