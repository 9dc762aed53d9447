/*
 * Static bridge to native code for ad, promo-page and game-switch settings; each native getter
 * returns a value from native code, and each of the three Java overloads forwards with a fixed
 * default.
 */
package com.dralerix.melteno.template;

public class AppConfig {
    public static native void cacheAppConfig();


    //返回现在是不是全屏转圈广告优先
    public static native boolean getIsCBVideoFirst();

    //定义横幅广告是否加载
    public static native boolean getIsStickee();

    //全屏广告显示间隙
    public static native float getCBInterstitialRate();
    public static native float getCBVideoRate();

    //全屏广告展示位置
    public static native String getCBInterstitialLocation();

    //插屏广告显示时间
    public static native float getHBannerShowTime();

    //开关游戏内的导流页面
    public static native boolean getIsStartInterstitial();
    public static native boolean getIsGameWall();
    public static native boolean getIsRatingPage();
    public static native boolean getIsFriendGame();
    public static native boolean getIsRewardVideo();//拿奖励
    public static native boolean getIsMoreGame();
    public static native boolean getIsChargingBoost();

    ///自定义全屏广告数据
    public static native boolean getIsLocalCBInterstititial();
    public static native String getCustomCBDataName();
    public static native String getCustomCBDataBundleId();
    public static native String getCustomCBDataStoreURL();
    public static native String getCustomCBDataLocalImagePath();
    public static native int getCustomCBDataTheId();
    /**
     * Takes no id, so it marks whichever custom ad native code holds as current, presumably the
     * one the getters above describe.
     */
    public static native void setCurrentCustomCBShowed();



    ///游戏开关
    public static native boolean getGameFunctionSettingBool(String name, boolean defaultValue);
    public static boolean getGameFunctionSettingBool(String name) {
        // A missing switch therefore reads as off.
        return getGameFunctionSettingBool(name, false);
    }
    public static native String getGameFunctionSettingString(String name, String defaultValue);
    public static String getGameFunctionSettingString(String name) {
        // Callers of this overload must handle a null result.
        return getGameFunctionSettingString(name, null);
    }
    public static native float getGameFunctionSettingFloat(String name, float defaultValue);
    public static float getGameFunctionSettingFloat(String name) {
        // Zero doubles as the fallback, so an unset setting cannot be told apart from a stored 0.
        return getGameFunctionSettingFloat(name, 0f);
    }

}
