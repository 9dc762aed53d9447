// Stand-in for AppConfig's natives in the game's native library (see NativeLibrary).
package nativelib;

import com.dralerix.melteno.template.AppConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A number set for a float getter is turned into a float because the fallback 0f is a Float, so
 * set("AppConfig.getCBInterstitialRate", 1) answers 1.0f.
 */
@Implements(AppConfig.class)
public class ShadowAppConfig {
    private static final String C = "AppConfig";

    @Implementation protected static void cacheAppConfig() { NativeLibrary.call(C, "cacheAppConfig", null); }
    @Implementation protected static boolean getIsCBVideoFirst() { return NativeLibrary.call(C, "getIsCBVideoFirst", false); }
    @Implementation protected static boolean getIsStickee() { return NativeLibrary.call(C, "getIsStickee", false); }
    @Implementation protected static float getCBInterstitialRate() { return NativeLibrary.call(C, "getCBInterstitialRate", 0f); }
    @Implementation protected static float getCBVideoRate() { return NativeLibrary.call(C, "getCBVideoRate", 0f); }
    @Implementation protected static String getCBInterstitialLocation() { return NativeLibrary.call(C, "getCBInterstitialLocation", null); }
    @Implementation protected static float getHBannerShowTime() { return NativeLibrary.call(C, "getHBannerShowTime", 0f); }
    @Implementation protected static boolean getIsStartInterstitial() { return NativeLibrary.call(C, "getIsStartInterstitial", false); }
    @Implementation protected static boolean getIsGameWall() { return NativeLibrary.call(C, "getIsGameWall", false); }
    @Implementation protected static boolean getIsRatingPage() { return NativeLibrary.call(C, "getIsRatingPage", false); }
    @Implementation protected static boolean getIsFriendGame() { return NativeLibrary.call(C, "getIsFriendGame", false); }
    @Implementation protected static boolean getIsRewardVideo() { return NativeLibrary.call(C, "getIsRewardVideo", false); }
    @Implementation protected static boolean getIsMoreGame() { return NativeLibrary.call(C, "getIsMoreGame", false); }
    @Implementation protected static boolean getIsChargingBoost() { return NativeLibrary.call(C, "getIsChargingBoost", false); }
    @Implementation protected static boolean getIsLocalCBInterstititial() { return NativeLibrary.call(C, "getIsLocalCBInterstititial", false); }
    @Implementation protected static String getCustomCBDataName() { return NativeLibrary.call(C, "getCustomCBDataName", null); }
    @Implementation protected static String getCustomCBDataBundleId() { return NativeLibrary.call(C, "getCustomCBDataBundleId", null); }
    @Implementation protected static String getCustomCBDataStoreURL() { return NativeLibrary.call(C, "getCustomCBDataStoreURL", null); }
    @Implementation protected static String getCustomCBDataLocalImagePath() { return NativeLibrary.call(C, "getCustomCBDataLocalImagePath", null); }
    @Implementation protected static int getCustomCBDataTheId() { return NativeLibrary.call(C, "getCustomCBDataTheId", 0); }
    @Implementation protected static void setCurrentCustomCBShowed() { NativeLibrary.call(C, "setCurrentCustomCBShowed", null); }

    @Implementation protected static boolean getGameFunctionSettingBool(String name, boolean defaultValue) {
        // The setting name is the first argument, so an answer keyed
        // "AppConfig.getGameFunctionSettingBool(name)" applies to that setting alone; with no
        // answer the caller's defaultValue comes back.
        return NativeLibrary.call(C, "getGameFunctionSettingBool", defaultValue, name, defaultValue);
    }
    @Implementation protected static String getGameFunctionSettingString(String name, String defaultValue) {
        return NativeLibrary.call(C, "getGameFunctionSettingString", defaultValue, name, defaultValue);
    }
    @Implementation protected static float getGameFunctionSettingFloat(String name, float defaultValue) {
        return NativeLibrary.call(C, "getGameFunctionSettingFloat", defaultValue, name, defaultValue);
    }
}
