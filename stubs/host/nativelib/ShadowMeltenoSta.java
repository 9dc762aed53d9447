// Stand-in for MeltenoSta's natives in the game's native library (see NativeLibrary).
package nativelib;

import com.lanvavo.diguogameshow.MeltenoSta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeltenoSta.class)
public class ShadowMeltenoSta {
    private static final String C = "MeltenoSta";

    @Implementation protected static String getStaAppVersion() { return NativeLibrary.call(C, "getStaAppVersion", null); }
    @Implementation protected static void start(String staLabel) { NativeLibrary.call(C, "start", null, staLabel); }
    @Implementation protected static void onAdPresent(int tag, int adType, boolean isReturning) { NativeLibrary.call(C, "onAdPresent", null, tag, adType, isReturning); }
    @Implementation protected static void onAdPresentByToken(String token, int adType, boolean isReturning) { NativeLibrary.call(C, "onAdPresentByToken", null, token, adType, isReturning); }
    @Implementation protected static void onAdClick(String token) { NativeLibrary.call(C, "onAdClick", null, token); }
    @Implementation protected static void onAdShow(String token) { NativeLibrary.call(C, "onAdShow", null, token); }
    @Implementation protected static void onConsume(int item, float amount, int virCurrencyAmount) { NativeLibrary.call(C, "onConsume", null, item, amount, virCurrencyAmount); }
    @Implementation protected static void onPage(String pageName) { NativeLibrary.call(C, "onPage", null, pageName); }
    @Implementation protected static void onLevelEnd(int levelId, boolean isPass) { NativeLibrary.call(C, "onLevelEnd", null, levelId, isPass); }
    @Implementation protected static void onPlayLevel(int level) { NativeLibrary.call(C, "onPlayLevel", null, level); }
    @Implementation protected static boolean shouldTrackAD() { return NativeLibrary.call(C, "shouldTrackAD", false); }
    @Implementation protected static void onPay(float amount) { NativeLibrary.call(C, "onPay", null, amount); }
    @Implementation protected static void setIsPay(boolean isPay) { NativeLibrary.call(C, "setIsPay", null, isPay); }
    @Implementation protected static void onUserReviews(String message, int score, int isReturning) { NativeLibrary.call(C, "onUserReviews", null, message, score, isReturning); }
    /**
     * Keyed by the banner label, its first argument; with no answer it reports false.
     */
    @Implementation protected static boolean onBannerLoaded(String bannerLabel, boolean isReturning) { return NativeLibrary.call(C, "onBannerLoaded", false, bannerLabel, isReturning); }
    @Implementation protected static void onBannerFailToLoad(String bannerLabel, boolean isReturning) { NativeLibrary.call(C, "onBannerFailToLoad", null, bannerLabel, isReturning); }
    @Implementation protected static boolean onShowBanner(String bannerLabel, boolean isReturning) { return NativeLibrary.call(C, "onShowBanner", false, bannerLabel, isReturning); }
    @Implementation protected static void onHideBanner(boolean isReturning) { NativeLibrary.call(C, "onHideBanner", null, isReturning); }
    /**
     * The lookup is keyed by adType alone, so "MeltenoSta.getToken(2)" answers only for ad type 2,
     * whatever the position.
     */
    @Implementation protected static String getToken(int adType, int position) { return NativeLibrary.call(C, "getToken", null, adType, position); }
    /**
     * An answer set as a Long or Double is cut to an int by the Integer fallback 0, so 3.7 answers
     * 3.
     */
    @Implementation protected static int getAppOpenTimes() { return NativeLibrary.call(C, "getAppOpenTimes", 0); }
    @Implementation protected static void onShowUI(int tag, int isReturning) { NativeLibrary.call(C, "onShowUI", null, tag, isReturning); }
    @Implementation protected static void onClickUI(int tag, int isReturning) { NativeLibrary.call(C, "onClickUI", null, tag, isReturning); }
    @Implementation protected static void onFBLogin() { NativeLibrary.call(C, "onFBLogin", null); }
    @Implementation protected static void onFBLogout() { NativeLibrary.call(C, "onFBLogout", null); }
    @Implementation protected static void onFBSpread(String shareText) { NativeLibrary.call(C, "onFBSpread", null, shareText); }
    @Implementation protected static void onFBInvites() { NativeLibrary.call(C, "onFBInvites", null); }
    @Implementation protected static void onFBSendGives() { NativeLibrary.call(C, "onFBSendGives", null); }
}
