/*
 * Coordinates banner, native, interstitial and rewarded-video ads drawn from DGAdMediationManager
 * placements, MeltenoGameShow and NativeHelper, so that full-screen and native ads hide the banner
 * while they are up and bring it back afterwards. Callers use the static show, hide, pause and
 * resume methods, which keep their state in static fields: the ADStatus flags, the selected banner
 * type, the stored positions and tokens, and the hbanner timer. Mediation, NativeHelper, SpreadApi
 * and MeltenoGameShowDelegate callbacks feed into the same state and forward events to
 * UnityMessenger and MeltenoSta. Each pause is undone only by the matching resume, through the
 * ADStatus paused flag.
 */
package com.dralerix.melteno.template;

import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoGameShowDelegate;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.lanvavo.diguogameshow.FGNativeAd;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdLogLevel;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdType;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.SpreadApiDelegate;

import java.util.HashMap;
import java.util.Map;

public class EcpmAdSupport extends SpreadApiDelegate
        implements DGAdMediationManager.DGAdMediationManagerListener, NativeHelperListener {

    private static EcpmAdSupport mInstance = null;
    /**
     * Creates the single instance lazily under the class lock and registers it as the NativeHelper
     * listener once, on first creation, so that onCloseNative and onCloseExit reach this object.
     */
    public synchronized static EcpmAdSupport getInstance() {
        if (null == mInstance ) {
            mInstance = new EcpmAdSupport();
            NativeHelper.getInstance().setListener(mInstance);
        }
        return mInstance;
    }


    private MeltenoGameShowDelegate dgGameShowDelegate = null;
    /**
     * Builds one delegate lazily and returns the same object on later calls. Interstitial and
     * start-interstitial display pauses the banner and native ads, and their close resumes them.
     * Stickee events and errors go to DDAnalytics.
     */
    public MeltenoGameShowDelegate getMeltenoGameShowDelegate() {
        if (null == dgGameShowDelegate) {
            dgGameShowDelegate = new MeltenoGameShowDelegate() {
                @Override
                public boolean shouldDisplayInterstitial() {
                    return true;
                }

                @Override
                public void didDisplayInterstitial(String s) {
                    pauseAD();
                }

                @Override
                public void didClickInterstitial(String s) {

                }

                @Override
                public void didCloseInterstitial() {
                    resumeAD();
                }

                @Override
                public void didDisplayStartInterstitial(String s) {
                    pauseAD();
                }

                @Override
                public void didClickStartInterstitial(String s) {

                }

                @Override
                public void didCloseStartInterstitial() {
                    resumeAD();
                }

                @Override
                public void didDisplayStickee(String s) {
                    DDAnalytics.onEvent("MeltenoStickeeDisplay", null);
                }

                @Override
                public void didClickStickee(String s) {
                    DDAnalytics.onEvent("MeltenoStickeeClick", null);
                }

                @Override
                public void didDisplayBanner(String s) {

                }

                @Override
                public void didHideBanner(String s) {

                }

                @Override
                public void didClickBanner(String s) {

                }

                @Override
                public void didDisplayNative(String s) {

                }

                @Override
                public void didHideNative(String s) {

                }

                @Override
                public void didClickNative(String s) {

                }

                @Override
                public void didCacheAlertData() {
                    // Posts prepareToShowAlerts to the UI thread with a delay argument of 1 *
                    // 1000, rather than calling it from this callback directly.
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            SpreadApi.getInstance().prepareToShowAlerts();
                        }
                    }, 1 * 1000);
                }

                @Override
                public void didDisplayAlert(String s) {

                }

                @Override
                public void didClickAlert(String s) {

                }

                @Override
                public void didDisplayMore(String s) {

                }

                @Override
                public void didClickMore(String s) {

                }

                @Override
                public void didReciveError(String event, String key, String description) {
                    // Each error becomes one analytics event named by event, carrying a
                    // single-entry map from key to description.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(key, description);
                    DDAnalytics.onEvent(event, params);
                }
            };
        }

        return dgGameShowDelegate;
    }


    /**Returns the anchor position*/
    public static DGAdAnchor getBannerAnchor() {
        return sBannerAnchor;
    }
    /**Set the display location*/
    public static void setBannerAnchor(DGAdAnchor anchor) {
        sBannerAnchor = anchor;
    }
    /**Whether to automatically display the spread banner while no mediation banner has been received*/
    public static boolean IsAutoSpreadBanner() {
        return sAutoSpreadBanner;
    }
    /**Set whether to automatically display the spread banner while no mediation banner has been received*/
    public static void setAutoSpreadBanner(boolean auto) {
        sAutoSpreadBanner = auto;
    }
    public static void onAdDidLoad(String token) {
        // Tokens of length 2 or less, and null, are not sent to MeltenoSta; the same length rule is
        // used throughout this class.
        if (null != token && token.length() > 2 && MeltenoSta.onBannerLoaded(token)) {
            UnityMessenger.onAdDidShow(token);
        } else {
            UnityMessenger.onAdDidLoad(token);
        }
    }
    /**
     * MeltenoSta sees the show only for tokens longer than 2 characters, but UnityMessenger is
     * told in every case, including a null token.
     */
    public static void onAdDidShow(String token) {
        if (null != token && token.length() > 2) {
            MeltenoSta.onAdShow(token);
        }
        UnityMessenger.onAdDidShow(token);
    }
    /**
     * Same split as onAdDidShow: the length check applies to MeltenoSta only, and UnityMessenger
     * always gets the click.
     */
    public static void onAdDidClick(String token) {
        if (null != token && token.length() > 2) {
            MeltenoSta.onAdClick(token);
        }
        UnityMessenger.onAdDidClick(token);
    }
    /**Display advertisement*/
    @Deprecated
    public static void showADTracker(boolean show, boolean bannerAnchorTop, int tracker, String token) {
        // tracker is matched against the DGBannerType values 0, 1 and 2; any other value with show
        // true does nothing. This String overload passes the token straight through and starts no
        // hbanner timer.
        if (show) {
            if (DGBannerType.banner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.banner, token);
            } else if (DGBannerType.hbanner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.hbanner, token);
            } else if (DGBannerType.spreadbanner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.spreadbanner, token);
            }
        } else {
            hideBanner();
        }
    }

    /**Display advertisement*/
    @Deprecated
    public static void showADTracker(boolean show, boolean bannerAnchorTop, int tracker, String[] token) {
        // Unlike the String overload, this one goes through the array variant of showBanner, which
        // picks the token by type index and starts the hbanner timer for hbanner.
        if (show) {
            if (DGBannerType.banner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.banner, token);
            } else if (DGBannerType.hbanner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.hbanner, token);
            } else if (DGBannerType.spreadbanner.getValue() == tracker) {
                showBanner(bannerAnchorTop, DGBannerType.spreadbanner, token);
            }
        } else {
            hideBanner();
        }
    }

    /**Display banner*/
    public static void showBanner(boolean bannerAnchorTop, DGBannerType bannerType, String token) {
        // Records the chosen type and marks the banner shown and unpaused, so a later pauseBanner
        // hides it and resumeBanner can bring back this same type. It also cancels any pending
        // hbanner-to-banner switch before dispatching to the per-type show.
        log("showBanner:token:%s",token);
        sBannerType = bannerType;
        sBannerStatus.shown = true;
        sBannerStatus.paused = false;
        stopHBannerTimer();
        if (DGBannerType.banner == bannerType) {
            showBanner(bannerAnchorTop, token);
        } else if (DGBannerType.hbanner == bannerType) {
            showHBanner(bannerAnchorTop, token);
        } else if (DGBannerType.spreadbanner == bannerType) {
            showSpreadBanner(bannerAnchorTop, token);
        }
    }
    public static void showBanner(boolean bannerAnchorTop, DGBannerType bannerType, String[] token) {
        // The array is indexed by the type value: for hbanner (1), token[1] is used. A null array,
        // or one too short for the index (length 1 for hbanner), yields a null token rather than
        // an exception.
        int iTracker = bannerType.getValue();
        showBanner(bannerAnchorTop, bannerType,
                (null != token && iTracker < token.length) ? token[iTracker] : null);
        // Only hbanner starts the timer, and it keeps the whole array so that the switch to the
        // plain banner can pick token[0] later.
        if (DGBannerType.hbanner == bannerType) {
            startHBannerTimer(token);
        }
    }
    public static void hideBanner() {
        // Clearing both flags means a later resumeBanner finds nothing paused and shows nothing,
        // even if a pause was pending.
        log("hideBanner");
        sBannerStatus.shown = false;
        sBannerStatus.paused = false;
        stopHBannerTimer();
        hideBanners();
    }


    //################ native
    public static boolean hasNativeAdEcpm() {
        return NativeHelper.hasNativeAdEcpm();
    }
    public static boolean hasNativeAdSpread() {
        return NativeHelper.hasNativeAdSpread();
    }
    public static boolean hasNativeAd() {
        return NativeHelper.hasNativeAd();
    }
    public static boolean hasNativeAdExitEcpm() {
        return NativeHelper.hasNativeAdExitEcpm();
    }
    public static boolean hasNativeAdExitSpread() {
        return NativeHelper.hasNativeAdExitSpread();
    }
    public static boolean hasNativeAdExit() {
        return NativeHelper.hasNativeAdExit();
    }
    public static boolean hasNativeAdXEcpm() {
        return NativeHelper.hasNativeAdXEcpm();
    }
    public static boolean hasNativeAdXSpread() {
        return NativeHelper.hasNativeAdXSpread();
    }
    public static boolean hasNativeAdX() {
        return NativeHelper.hasNativeAdX();
    }
    /**Set the native ad frame information */
    public static void setNativeAdRect(float x, float y, float width, float height) {
        // Shortcut that always passes convert as true.
        NativeHelper.setNativeAdRect(x, y, width, height, true);
    }
    /**Set the native ad frame information */
    public static void setNativeAdRect(float x, float y, float width, float height, boolean convert) {
        NativeHelper.setNativeAdRect(x, y, width, height, convert);
    }
    /**Display native advertising*/
    public static void showNativeAd(String theme, String token) {
        // Marking the native ad shown first lets pauseNativeAd hide it later. pauseBanner hides a
        // shown banner for as long as the native ad is up.
        log("showNativeAd:theme:%s:token:%s", theme, token);
        sNativeStatus.shown = true;
        pauseBanner();
        // A null theme or one of 2 characters or fewer takes the first showNativeAd mode; longer
        // themes take the other.
        if (null == theme || theme.length() <= 2) {
            NativeHelper.showNativeAd(true, theme, token);
        } else {
            NativeHelper.showNativeAd(false, theme, token);
        }
    }
    /**Hide native advertising*/
    public static void hideNativeAd(boolean dispose) {
        // resumeBanner restores the banner only if showNativeAd (or another pause) paused it while
        // it was shown.
        sNativeStatus.shown = false;
        NativeHelper.hideNativeAd(dispose);
        resumeBanner();
    }
    /**Hide exit native advertising */
    public static void hideNativeAdExit(boolean dispose) {
        // When the exit dialog had paused the native ad, the native ad comes back and the banner
        // stays paused under it; otherwise the banner is resumed directly. shouldResume() here
        // leaves paused set so that resumeNativeAd can clear it.
        sNativeExitStatus.shown = false;
        NativeHelper.hideNativeAdExit(dispose);
        if (sNativeStatus.shouldResume()) {
            resumeNativeAd();
        } else {
            resumeBanner();
        }
    }
    /**Display the NativeAdX ad*/
    public static void showNativeAdX(String theme, String token, int pos) {
        // Nothing is paused when NativeAdX has no ad, so a call with no ad leaves the banner and
        // native ads as they are.
        if (NativeHelper.getNativeAdX().hasNativeAd()) {
            pauseAD();
            NativeHelper.showNativeAdX(theme, token, pos);
        }
    }
    /**Close the NativeAdX ad*/
    public static void closeNativeAdX() {
        // closeNativeAdX itself calls no resumeAD; within this class, resumeAD runs from the
        // onCloseNative callbacks.
        NativeHelper.closeNativeAdX();
    }
    /**Display the exit dialog*/
    public static void showExitNativeDlg() {
        NativeHelper.showExitDlg();
    }
    public static void showExitNativeDlg(String theme, String token) {
        // With an exit ad available, the banner and the native ad are paused under the dialog so
        // that hideNativeAdExit can restore whichever was up. Without one, the plain exit dialog
        // is shown and no ad state changes.
        if (hasNativeAdExit()) {
            log("showExitNativeDlg:theme:%s:token:%s", theme, token);
            sNativeExitStatus.shown = true;
            pauseBanner();
            pauseNativeAd();
            NativeHelper.showExitNativeDlg(theme, token);
        } else {
            NativeHelper.showExitDlg();
        }
    }


    //################ interstitial and video
    public static boolean hasInterstitialEcpm() {
        // Only the mediation placement "fullscreen_0" is checked here; MeltenoGameShow is asked
        // separately in hasInterstitialSpread.
        return DGAdMediationManager.getInstance().hasCached("fullscreen_0");
    }
    public static boolean hasInterstitialSpread() {
        return MeltenoGameShow.hasInterstitial();
    }
    public static boolean hasInterstitial() {
        return (hasInterstitialEcpm() || hasInterstitialSpread());
    }
    public static void showInterstitial(String token) {
        log("showInterstitial:token:%s", token);
        // ready records whether the mediation placement was the source. It chooses between the two
        // sources and is also reported to MeltenoSta. When neither source has an ad, nothing is
        // paused or shown, but the presentation is still reported with ready false.
        boolean ready = hasInterstitialEcpm();
        if (hasInterstitial()) {
            pauseAD();
            if (ready) {
                DGAdMediationManager.getInstance().setToken("fullscreen_0", token);
                DGAdMediationManager.getInstance().showPlacement("fullscreen_0");
            } else {
                MeltenoGameShow.showInterstitial(token);
            }
        }
        if (null != token && token.length() > 2) {
            MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Interstitial, ready);
        }
    }
    //================ video
    public static boolean hasRewardedVideoOnly() {
        return DGAdMediationManager.getInstance().hasCached("rewardedvideo_0");
    }
    public static void showRewardedVideoOnly(String token) {
        log("showRewardedVideoOnly:token:%s", token);
        // The token is set before the cached check, so it is attached even when no video is shown.
        // Clearing sVideoMessageSent before showing lets onRewardedVideoDidDisappear tell a close
        // without a result from a completed or failed play.
        DGAdMediationManager.getInstance().setToken("rewardedvideo_0", token);
        boolean ready = hasRewardedVideoOnly();
        if (ready) {
            sVideoMessageSent = false;
            DGAdMediationManager.getInstance().showPlacement("rewardedvideo_0");
        }
        if (null != token && token.length() > 2) {
            MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Rewardedvideo, ready);
        }
    }
    /**
     * Each half acts only on ads whose ADStatus is shown and not yet paused, so a second pauseAD
     * in a row changes nothing.
     */
    public static void pauseAD() {
        pauseBanner();
        pauseNative();
    }
    /**
     * Restores only what the matching pauses hid. Native ads are resumed in the order: exit dialog
     * first, then the plain native ad.
     */
    public static void resumeAD() {
        resumeBanner();
        resumeNative();
    }



    //#####################################################################################
    private static ADStatus sBannerStatus = new ADStatus();
    /**
     * Separate status for the plain native ad and for the exit native ad, so that an exit dialog
     * can pause the native ad and later restore it.
     */
    private static ADStatus sNativeStatus = new ADStatus();
    private static ADStatus sNativeExitStatus = new ADStatus();
    /**
     * Delay in milliseconds before a shown hbanner is replaced by the plain banner.
     */
    public static final long sHbannerDelayMills = 2 * 1000;
    /**
     * Set once by the first fill of each placement type and never cleared here. While false, auto
     * spread mode shows the spread banner as a fallback.
     */
    private static boolean	sDidReceiveBanner		= false;
    private static boolean	sDidReceiveHBanner		= false;
    /**
     * Last anchor-top value for each banner kind, used by resumeBanner and the hbanner timer to
     * show it again in the same place.
     */
    private static boolean	sBannerIsOnTop			= false;
    private static boolean	sHbannerIsOnTop			= false;
    private static boolean	sSpreadbannerIsOnTop	= false;
    private static DGAdAnchor				sBannerAnchor			= DGAdAnchor.Center;
    private static boolean					sAutoSpreadBanner		= false;
    /**
     * Last token given to showSpreadBanner, reused whenever the spread banner is brought back by
     * the auto fallback or a resume.
     */
    private static String					sSpreadbannerToken		= "";
    /**
     * Type chosen by the last showBanner; resumeBanner and showSpreadBanner branch on it.
     */
    private static DGBannerType				sBannerType				= DGBannerType.banner;
    private static DGAdTimer				sHBannerTimer			= null;
    private static DGAdLog					sLog					= null;

    public enum DGBannerType {
        banner(0), hbanner(1), spreadbanner(2);
        private final int value;

        private DGBannerType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Pause and resume bookkeeping for one kind of ad. paused is set only by shouldPause and
     * cleared by shouldResume with bSet true, so each pause is undone by at most one resume.
     */
    static class ADStatus {
        boolean shown  = false;
        boolean paused = false;
        public boolean shouldPause() {
            return shouldPause(true);
        }
        /**
         * Pauses only an ad that is shown and not already paused; with bSet false it only answers
         * and leaves the flag alone.
         */
        public boolean shouldPause(boolean bSet) {
            if (!paused && shown) {
                if (bSet) {
                    paused = true;
                }
                return true;
            }
            return false;
        }
        public boolean shouldResume() {
            return shouldResume(false, false);
        }
        public boolean shouldResume(boolean bSet) {
            return shouldResume(bSet, false);
        }
        /**
         * With bBanner true the answer is "was shown when paused" (the banner case); with false it
         * is "was hidden while paused", which is what the native callers need because
         * pauseNativeAd clears shown as it hides the ad. The paused flag is cleared only when
         * bSet is true.
         */
        public boolean shouldResume(boolean bSet, boolean bBanner) {
            if (paused) {
                if (bSet) {
                    paused = false;
                }
                return bBanner ? shown : !shown;
            }
            return false;
        }
    }

    /**
     * Logging is skipped in the production environment. The logger is built on first use with tag
     * "ecpm" at verbose level.
     */
    static void log(String fmt, Object... args) {
        if (!DGAdLog.isProductionEnvironment()) {
            if (null == sLog) {
                sLog = new DGAdLog();
                sLog.setLogTag("ecpm");
                sLog.setLogLevel(DGAdLogLevel.VERBOSE, false);
            }
            sLog.debug(fmt, args);
        }
    }
    /**
     * Hides the hbanner with its token cleared, so the two mediation banners are never requested
     * together. The present report carries whether any banner has filled yet, and the spread
     * banner fills in until the first fill.
     */
    static void showBanner(boolean bannerAnchorTop, String token) {
        log("showBanner:token:%s", token);
        hideHBanner(false);
        sBannerIsOnTop = bannerAnchorTop;
        DGAdMediationManager.getInstance().setToken("banner_0", token);
        DGAdMediationManager.getInstance().showBanner("banner_0", bannerAnchorTop, false, sBannerAnchor);

        if (null != token && token.length() > 2) {
            MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Banner, sDidReceiveBanner);
        }
        if (sAutoSpreadBanner && !sDidReceiveBanner) {
            showSpreadBanner(bannerAnchorTop, sSpreadbannerToken);
        }
    }
    /**
     * A pause keeps the placement token so that resumeBanner shows the same token again; a full
     * hide clears it.
     */
    static void hideBanner(boolean pause) {
        log("hideBanner:pause:%s", pause);
        if (!pause) {
            DGAdMediationManager.getInstance().setToken("banner_0", null);
        }
        DGAdMediationManager.getInstance().hidePlacement("banner_0");
    }
    /**
     * Mirror of the plain banner path for "hbanner_0": it hides and clears the plain banner first
     * and uses the hbanner fill flag.
     */
    static void showHBanner(boolean bannerAnchorTop, String token) {
        log("showHBanner:token:%s", token);
        hideBanner(false);
        sHbannerIsOnTop = bannerAnchorTop;
        DGAdMediationManager.getInstance().setToken("hbanner_0", token);
        DGAdMediationManager.getInstance().showBanner("hbanner_0", bannerAnchorTop, false, sBannerAnchor);

        if (null != token && token.length() > 2) {
            MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Hbanner, sDidReceiveHBanner);
        }
        if (sAutoSpreadBanner && !sDidReceiveHBanner) {
            showSpreadBanner(bannerAnchorTop, sSpreadbannerToken);
        }
    }
    static void hideHBanner(boolean pause) {
        log("hideHBanner:pause:%s",pause);
        if (!pause) {
            DGAdMediationManager.getInstance().setToken("hbanner_0", null);
        }
        DGAdMediationManager.getInstance().hidePlacement("hbanner_0");
    }
    /**
     * Hides all three banner kinds and clears the placement tokens. It marks the banner not shown
     * but leaves paused alone; hideBanner clears paused before calling this.
     */
    static void hideBanners() {
        log("hideBanners");
        sBannerStatus.shown = false;
        hideBanner(false);
        hideHBanner(false);
        hideSpreadBanner();
    }
    static void startHBannerTimer(String[] token) {
        stopHBannerTimer();
        // When the timer fires, the hbanner is removed and the plain banner is shown with
        // token[0]. showBanner resets paused to false, so the paused state is read first and
        // reapplied: a banner that was paused when the switch happened stays hidden.
        sHBannerTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
            public void run(DGAdTimer timer) {
                hideHBanner(false);
                boolean paused = sBannerStatus.paused;
                String[] token = (String[])timer.getUserInfo();
                showBanner(sHbannerIsOnTop, DGBannerType.banner, token);
                if (paused) {
                    pauseBanner();
                }
            }
        }, sHbannerDelayMills, token);
        sHBannerTimer.scheduleNow();
    }
    static void stopHBannerTimer() {
        if (sHBannerTimer != null) {
            sHBannerTimer.invalidate();
            sHBannerTimer = null;
        }
    }
    /**
     * The placements are hidden with pause true, so their tokens survive for resumeBanner. The
     * spread banner is hidden as well.
     */
    static void pauseBanner() {
        log("pauseBanner");
        if (sBannerStatus.shouldPause()) {
            hideBanner(true);
            hideHBanner(true);
            hideSpreadBanner();
        }
    }
    /**
     * shouldResume(true, true) answers true only if the banner was paused while shown, and clears
     * paused. Each type is shown again at its stored position, with the auto spread fallback
     * applied again while no fill has arrived.
     */
    static void resumeBanner() {
        log("resumeBanner");
        if (sBannerStatus.shouldResume(true, true)) {
            if (DGBannerType.banner == sBannerType) {
                DGAdMediationManager.getInstance().showBanner("banner_0", sBannerIsOnTop, true, sBannerAnchor);
                if (sAutoSpreadBanner && !sDidReceiveBanner) {
                    showSpreadBanner(sSpreadbannerIsOnTop, sSpreadbannerToken);
                }
            } else if (DGBannerType.hbanner == sBannerType) {
                DGAdMediationManager.getInstance().showBanner("hbanner_0", sHbannerIsOnTop, true, sBannerAnchor);
                if (sAutoSpreadBanner && !sDidReceiveHBanner ) {
                    showSpreadBanner(sSpreadbannerIsOnTop, sSpreadbannerToken);
                }
            } else if (DGBannerType.spreadbanner == sBannerType) {
                showSpreadBanner(sSpreadbannerIsOnTop, sSpreadbannerToken);
            }
        }
    }
    /**
     * The mediation banners are hidden only when the spread banner is the selected type. As an
     * auto fallback it runs beside a requested mediation banner, whose first fill hides it in
     * onPlacementFilled.
     */
    static void showSpreadBanner(boolean bannerAnchorTop, String token) {
        log("showSpreadBanner");
        if (DGBannerType.spreadbanner == sBannerType) {
            hideBanner(false);
            hideHBanner(false);
        }
        sSpreadbannerIsOnTop = bannerAnchorTop;
        sSpreadbannerToken = token;
        MeltenoGameShow.setBannerPos(bannerAnchorTop, sBannerAnchor.getValue());
        MeltenoGameShow.showBanner(sSpreadbannerToken);
    }
    static void hideSpreadBanner() {
        log("hideSpreadBanner");
        MeltenoGameShow.hideBanner();
    }
    /**
     * Pauses both native kinds; each acts only if its own status is shown and unpaused.
     */
    static void pauseNative() {
        log("pauseNative");
        pauseNativeAd();
        pauseNativeAdExit();
    }
    /**
     * The exit dialog takes priority: when both were paused, only the exit dialog is shown again,
     * and the native ad waits for hideNativeAdExit.
     */
    static void resumeNative() {
        log("resumeNative");
        if (sNativeExitStatus.shouldResume()) {
            resumeNativeAdExit();
        } else if (sNativeStatus.shouldResume()) {
            resumeNativeAd();
        }
    }
    static void pauseNativeAd() {
        log("pauseNativeAd");
        // Hides as hideNativeAd does, but without resuming the banner that the native ad paused:
        // after this pause sNativeStatus is paused with shown false; shouldResume() then returns
        // true exactly in that state.
        if (sNativeStatus.shouldPause()) {
            sNativeStatus.shown = false;
            NativeHelper.hideNativeAd(false);
        }
    }
    static void resumeNativeAd() {
        log("resumeNativeAd");
        if (sNativeStatus.shouldResume(true)) {
            // Shown again, so that the next pause hides it.
            sNativeStatus.shown = true;
            NativeHelper.showNativeAd(true, null, null);
        }
    }
    static void pauseNativeAdExit() {
        log("pauseNativeAdExit");
        // Hides as hideNativeAdExit does, but without resuming the native ad or banner that the
        // exit dialog paused.
        if (sNativeExitStatus.shouldPause()) {
            sNativeExitStatus.shown = false;
            NativeHelper.hideNativeAdExit(false);
        }
    }
    static void resumeNativeAdExit() {
        log("resumeNativeAdExit");
        if (sNativeExitStatus.shouldResume(true)) {
            sNativeExitStatus.shown = true;
            NativeHelper.showNativeAdExit(true, null, null);
        }
    }
    @Override
    public void onPlacementRequest(DGAdPlacement placement) {

    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, String result, Object extra) {
        // For native placements carrying a DGAdNativeAd, that ad's own token replaces the
        // placement token.
        String token = placement.getToken();
        if (DGAdType.Native == placement.getAdtype() && null != extra && extra instanceof DGAdNativeAd) {
            DGAdNativeAd nativeAd = (DGAdNativeAd)extra;
            token = nativeAd.getToken();
        }
        onAdDidClick(token);
    }

    @Override
    public void onPlacementSDKRequest(DGAdPlacement placement, String result) {

    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, String result) {
        // Only banner and hbanner fills are handled. The first fill of each type sets its flag and
        // reports the presentation again as received, so auto spread fallbacks stop from then on.
        if (DGAdType.Banner == placement.getAdtype() || DGAdType.Hbanner == placement.getAdtype()) {
            if (DGAdType.Banner == placement.getAdtype()) {
                if (!sDidReceiveBanner) {
                    sDidReceiveBanner = true;
                    String token = DGAdMediationManager.getInstance().getToken("banner_0");
                    if (null != token && token.length() > 2) {
                        MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Banner, sDidReceiveBanner);
                    }
                }
            } else {
                if (!sDidReceiveHBanner) {
                    sDidReceiveHBanner = true;
                    String token = DGAdMediationManager.getInstance().getToken("hbanner_0");
                    if (null != token && token.length() > 2) {
                        MeltenoSta.onAdPresent(token, MeltenoSta.AdType.Hbanner, sDidReceiveHBanner);
                    }
                }
            }

            // Hide the spread banner unless it is the selected banner type
            if (DGBannerType.spreadbanner != sBannerType) {
                hideSpreadBanner();
            }
            // onAdDidLoad forwards this as a show when MeltenoSta.onBannerLoaded accepts the token,
            // otherwise as a load.
            onAdDidLoad(placement.getToken());
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, String result, Object extra) {
        // Same token choice as onPlacementClick, with the impression reported through onAdDidShow.
        String token = placement.getToken();
        if (DGAdType.Native == placement.getAdtype() && null != extra && extra instanceof DGAdNativeAd) {
            DGAdNativeAd nativeAd = (DGAdNativeAd)extra;
            token = nativeAd.getToken();
        }
        onAdDidShow(token);
    }
    @Override
    public void onInterstitialDismissed(DGAdPlacement placement, String result) {
        // Undoes the pauseAD done in showInterstitial before telling UnityMessenger.
        resumeAD();
        UnityMessenger.onInterstitialDismissed(placement.getToken());
    }
    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, String result) {
        DDJni.hideLoadingIndicator();
        log("VIDEO_DISSMISS_SUCCESS");
        sVideoMessageSent = true;
        UnityMessenger.videoDismiss(1);
    }
    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String result) {
        DDJni.hideLoadingIndicator();
        sVideoMessageSent = true;
        UnityMessenger.videoDismiss(-1);
    }
    /**
     * Reset in showRewardedVideoOnly before each show and cleared again on disappear. It makes the
     * pair of callbacks produce exactly one videoDismiss per video.
     */
    private static boolean sVideoMessageSent = false;
    @Override
    public void onRewardedVideoDidDisappear(DGAdPlacement placement, String result) {
        DDJni.hideLoadingIndicator();
        // Example: a completed play sends 1 and sets the flag, and the disappear then only clears
        // it; a video closed with neither callback reaches this branch and sends 0.
        if (!sVideoMessageSent) {
            log("VIDEO_DISSMISS_CLOSE");
            UnityMessenger.videoDismiss(0);
        } else {
            sVideoMessageSent = false;
        }
    }
    @Override
    public void normalAlertIsPresented() {
        MeltenoGameShow.setAlertIsPresented();
    }

    @Override
    public void normalAlertIsClicked() {
        MeltenoGameShow.setAlertIsClicked();
    }

    @Override
    public void normalBannerIsPresented() {

    }

    @Override
    public void normalBannerIsClicked() {

    }

    @Override
    public void onCloseNative(DGAdNativeHelper.NativeAd nativeAd) {
        resumeAD();
    }

    @Override
    public void onCloseNative(FGNativeAd nativeAd) {
        resumeAD();
    }

    @Override
    public void onCloseExit(boolean isCancel) {
        hideNativeAdExit(true);
        if (!isCancel) {
            UnityMessenger.onAppQuit();
        }
    }
}
