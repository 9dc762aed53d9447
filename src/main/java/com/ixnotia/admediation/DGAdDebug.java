/*
 * Compile-time switches for debugging ad delivery, all set to false. The OFF_ flags turn off ad
 * types, individual ad platforms or the impression check, and the two ON_ flags turn on test
 * behaviour.
 */
package com.ixnotia.admediation;

public class DGAdDebug {

    // 关闭横幅广告
    static final public boolean OFF_BANNER = false;
    /**
     * Switch for the hbanner ad type, kept separate from OFF_BANNER.
     */
    static final public boolean OFF_HBANNER = false;
    // 关闭全屏广告
    static final public boolean OFF_INTERSTITIAL = false;
    // 关闭视频广告
    static final public boolean OFF_REWARDEDVIDEO = false;
    // 关闭NATIVE广告
    static final public boolean OFF_NATIVE = false;

    // 关闭广告平台
    static final public boolean OFF_ADSENSE = false;
    static final public boolean OFF_INMOBI = false;
    static final public boolean OFF_FACEBOOK = false;
    static final public boolean OFF_MOPUB = false;
    static final public boolean OFF_CHARTBOOST = false;
    static final public boolean OFF_UNITY = false;
    static final public boolean OFF_VUNGLE = false;
    static final public boolean OFF_MMEDIA = false;
    static final public boolean OFF_TAPJOY = false;
    static final public boolean OFF_ADCOLONY = false;
    static final public boolean OFF_IRONSOURCE = false;
    static final public boolean OFF_MOBVISTA = false;
    static final public boolean OFF_TENCENT = false;

    // 检查广告是否投放
    static final public boolean OFF_CHECK_IMP = false;

    /**
     * These two flags work the other way from the OFF_ flags: true turns the behaviour on. All
     * flags here are static final boolean constants, so Java inlines them into the classes that
     * read them, and those classes must be recompiled after a change.
     */
    static final public boolean ON_NATIVE_LAYOUT_TEST = false;
    static final public boolean ON_ECPM_LOCAL = false;

}
