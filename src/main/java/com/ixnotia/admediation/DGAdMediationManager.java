/*
 * Acts as the single entry point that builds ad placements from the loaded config and routes show,
 * hide, token and cache requests to them by name. Requests made before the config arrives are kept
 * in maps (tokens, cache switches, banner positions) and applied once onConfigLoaded builds the
 * placement array. The host activity must forward its lifecycle calls and permission results here.
 * onCreate sets up the shared main-thread handler, renderers and the config load, so it has to run
 * first. Placement events come back through the listener methods, which record analytics and then
 * forward them to the optional DGAdMediationManagerListener.
 */
package com.ixnotia.admediation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.analytics.DGAdAnalytics;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extra.DGAdChartboostUtils;
import com.ixnotia.admediation.natives.DGAdNativeRendererRegistry;
import com.ixnotia.admediation.natives.DGAdStaticNativeAdRenderer;
import com.ixnotia.admediation.natives.DGAdViewBinder;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdBrowserAgent;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the config listener that creates the placements and as the listener each placement
 * reports its events to.
 */
public class DGAdMediationManager implements DGAdConfig.DGAdConfigListener,
        DGAdPlacement.DGAdPlacementListener {

    /**
     * Tags the runtime permission request so that onRequestPermissionsResult reacts only to
     * results from checkAndRequestPermission.
     */
    public final static int REQUEST_CODE = 1024;
    /**
     * Lazily created by getInstance; there is one manager per process.
     */
    static private DGAdMediationManager mInstance = null;
    /**
     * Static, so the browser choice is shared by all code that reads it and can be set before the
     * manager exists.
     */
    static private DGAdBrowserAgent mBrowserAgent = DGAdBrowserAgent.IN_APP;
    /**
     * Weak, so the manager does not keep the activity alive; getActivity returns null before
     * onCreate or after the activity is collected.
     */
    private WeakReference<Activity> mActivity = null;
    /**
     * Stays null until a config with placements is loaded, so every lookup by name returns null
     * before then.
     */
    private DGAdPlacement[] mPlacements = null;
    private DGAdMediationManagerListener mListener = null;
    /**
     * Sticky flag: once set it is reapplied every time a config loads, so placements created later
     * are also disabled.
     */
    private boolean mNoAd = false;
    /**
     * Pending tokens, cache switches and banner positions for placements that do not exist yet;
     * onConfigLoaded reads them but never clears them.
     */
    private HashMap<String, String> mTokens = new HashMap<>();
    private HashMap<String, Boolean> mConfigs = new HashMap<>();
    private HashMap<String, BannerPos> mVisibles = new HashMap<>();

    public Activity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Linear scan that returns the first placement whose name equals the argument, or null when no
     * config is loaded or the name is unknown.
     */
    public DGAdPlacement getPlacement(String placement) {
        if (mPlacements != null) {
            for (DGAdPlacement loc : mPlacements) {
                if (loc.getPlacement().equals(placement)) {
                    return loc;
                }
            }
        }

        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();

        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PermissionChecker.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PermissionChecker.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (lackedPermission.size() > 0) {
            String[] array = new String[lackedPermission.size()];
            lackedPermission.toArray(array);
            ActivityCompat.requestPermissions(getActivity(), array, REQUEST_CODE);
        }
    }

    /**
     * Any single denial makes the result false; an empty results array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reacts only to this manager's request code and only when at least one permission was
        // denied.
        if (requestCode == REQUEST_CODE && !hasAllPermissionsGranted(grantResults)) {
            // Outside production, lists each denied permission in a toast. For example,
            // permissions [READ_PHONE_STATE, ACCESS_FINE_LOCATION] with results [GRANTED, DENIED]
            // give names "android.permission.ACCESS_FINE_LOCATION;\n".
            if (!DGAdLog.isProductionEnvironment()) {
                String names = "";
                for (int t = 0; t < permissions.length; t++) {
                    if (grantResults[t] == PackageManager.PERMISSION_DENIED) {
                        names = names + permissions[t] + ";\n";
                    }
                }
                if (!names.isEmpty()) {
                    Toast.makeText(activity, "缺少权限：" + "\n" + names, Toast.LENGTH_LONG).show();
                }
            }

            // The "jump" flag in the "PRE_PERMISSIONS" preferences makes the settings redirect
            // happen once; later denials only show the debug toast.
            SharedPreferences pre = getActivity().getSharedPreferences("PRE_PERMISSIONS", Context.MODE_PRIVATE);
            boolean jump = pre.getBoolean("jump", false);
            if (!jump) {
                SharedPreferences.Editor edit = pre.edit();
                edit.putBoolean("jump", true);
                // commit writes the flag synchronously, so it is stored before the app leaves for
                // the settings screen.
                edit.commit();
                Toast.makeText(activity, "Application lacks the necessary permissions! Please click \"Permissions\" to open the required permissions.", Toast.LENGTH_LONG).show();
                // Opens this app's system details page, where the user can grant the permissions
                // by hand.
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls cannot create two managers.
     */
    static public synchronized DGAdMediationManager getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdMediationManager();
        }

        return mInstance;
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older devices skip the check.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
    }

    public DGAdMediationManagerListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManagerListener listener) {
        mListener = listener;
    }

    public void setContentView(View view) {
        DGAdUtils.setContentView(view);
    }

    public void showPlacement(String placement) {
        showPlacement(placement, false);
    }

    /**
     * Before the config loads, or for an unknown name, this does nothing and records nothing,
     * unlike showBanner.
     */
    public void showPlacement(String placement, boolean query) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null) {
            loc.showAD(query);
        }
    }

    /**
     * Hiding also cancels a banner show that was requested before the config loaded, so that a
     * later config load does not show it again.
     */
    public void hidePlacement(String placement) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null) {
            loc.hideAD();
        }
        mVisibles.remove(placement);
    }

    /**
     * Returns false for unknown placements and before the config is loaded.
     */
    public boolean hasCached(String placement) {
        DGAdPlacement loc = getPlacement(placement);
        return loc != null ? loc.hasCached() : false;
    }

    /**
     * Falls back to the pending token map when the placement does not exist yet, so a token set
     * early can be read back.
     */
    public String getToken(String placement) {
        DGAdPlacement loc = getPlacement(placement);
        return loc != null ? loc.getToken() : mTokens.get(placement);
    }

    /**
     * Before the config loads the token is queued for onConfigLoaded; a null token removes any
     * queued value instead of storing null.
     */
    public void setToken(String placement, String token) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null) {
            loc.setToken(token);
        } else {
            if (token != null) {
                mTokens.put(placement, token);
            } else {
                mTokens.remove(placement);
            }
        }
    }

    /**
     * Enabling a live placement also starts caching at once. For an unknown name the switch is
     * queued and applied when the config loads.
     */
    public void enablePlacement(String placement, boolean enabled) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null) {
            loc.enableCache(enabled);
            if (enabled) {
                loc.cache();
            }
        } else {
            mConfigs.put(placement, enabled);
        }
    }

    /**
     * Sets the flag first so that onConfigLoaded repeats this for placements built later. Rewarded
     * video placements are never disabled here.
     */
    public void setNoAdDefault() {
        mNoAd = true;

        if (mPlacements != null) {
            for (DGAdPlacement loc : mPlacements) {
                if (DGAdType.RewardedVideo != loc.getAdtype()) {
                    enablePlacement(loc.getPlacement(), false);
                }
            }
        }
    }

    /**
     * A null placement applies the expiry to every loaded placement. Before the config loads the
     * call has no effect, because no pending value is kept.
     */
    public void setCacheExpiredSecs(String placement, int secs) {
        if (placement != null) {
            DGAdPlacement loc = getPlacement(placement);
            if (loc != null) {
                loc.setExpiredSecs(secs);
            }
        } else {
            if (mPlacements != null) {
                for (DGAdPlacement loc : mPlacements) {
                    loc.setExpiredSecs(secs);
                }
            }
        }
    }

    /**
     * Returns null unless the named placement exists and is a native placement.
     */
    public DGAdNativeAdapter getNativeAd(String placement) {
        DGAdPlacement loc = getPlacement(placement);

        return (loc != null && loc instanceof DGAdNativePlacement)
                ? ((DGAdNativePlacement) loc).getNativeAd() : null;
    }

    public void setNativeLayoutParams(String placement, RelativeLayout.LayoutParams layoutParams) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null && (loc instanceof DGAdNativePlacement)) {
            ((DGAdNativePlacement) loc).setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the right anchor when the caller gives none.
     */
    public void showBanner(String placement, boolean top, boolean query) {
        showBanner(placement, top, query, DGAdAnchor.Right);
    }

    /**
     * When the banner placement does not exist yet, only the position is queued; onConfigLoaded
     * later shows it with query false, whatever query was passed here.
     */
    public void showBanner(String placement, boolean top, boolean query, DGAdAnchor anchor) {
        DGAdPlacement loc = getPlacement(placement);
        if (loc != null && (loc instanceof DGAdBannerPlacement)) {
            DGAdBannerPlacement objBanner = (DGAdBannerPlacement) loc;
            objBanner.setPosition(top, anchor);
            objBanner.showAD(query);
        } else {
            mVisibles.put(placement, new BannerPos(top, anchor));
        }
    }

    static public DGAdBrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    static public void setBrowserAgent(DGAdBrowserAgent agent) {
        mBrowserAgent = agent;
    }

    //region Activity生命周期

    public void onCreate(Activity activity, Bundle bundle) {
        mActivity = new WeakReference<>(activity);

        // One handler on the main looper is shared by DGAdUtils and DGAdTimer, so the work they
        // post runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // 设置上下文
        DGAdUtils.setContext(activity);
        // 设置工作消息句柄
        DGAdUtils.setHandler(handler);
        // 设置定时器句柄
        DGAdTimer.setHandler(handler);
        // 初始化网络请求
        DGAdNetwork.getInstance(activity);

        // 注册原生广告绘制器
        DGAdStaticNativeAdRenderer staticAdRender = new DGAdStaticNativeAdRenderer(
            new DGAdViewBinder.Builder(R.layout.native_ad_layout)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build());
        // Native placements draw with the static renderer registered here, which binds the
        // native_ad_layout views by these ids.
        DGAdNativeRendererRegistry.getInstance().registerAdRenderer(staticAdRender);

        // 启动Chartboost
        DGAdChartboostUtils.startWithAppId(activity);

        // 调用Chartboost的OnCreate方法
        DGAdChartboostUtils.onCreate(activity);

        // 初始化配置信息
        DGAdConfig.getInstance().updateConfig(this);
        // 通知生命周期管理器OnCreate
        DGAdLifecycleManager.getInstance().onCreate(activity);

        // 必用的权限检查
        checkPermissions();
    }

    public void onStart(Activity activity) {
        // 调用Chartboost的OnStart方法
        DGAdChartboostUtils.onStart(activity);
        // 通知生命周期管理器OnStart
        DGAdLifecycleManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        // 调用Chartboost的OnStop方法
        DGAdChartboostUtils.onStop(activity);
        // 通知生命周期管理器OnStop
        DGAdLifecycleManager.getInstance().onStop(activity);
    }

    /**
     * Analytics are written to disk before the SDK and the lifecycle manager pause, so counts
     * survive if the process is killed in the background.
     */
    public void onPause(Activity activity) {
        // 立即存盘统计信息
        DGAdAnalytics.getInstance().saveToDisk();
        // 调用Chartboost的OnPause方法
        DGAdChartboostUtils.onPause(activity);
        // 通知生命周期管理器OnPause
        DGAdLifecycleManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        // 调用Chartboost的OnResume方法
        DGAdChartboostUtils.onResume(activity);
        // 通知生命周期管理器OnResume
        DGAdLifecycleManager.getInstance().onResume(activity);
    }

    public void onDestroy(Activity activity) {
        // 立即存盘统计信息
        DGAdAnalytics.getInstance().saveToDisk();
        // 调用Chartboost的OnDestroy方法
        DGAdChartboostUtils.onDestroy(activity);
        // 通知生命周期管理器OnDestroy
        DGAdLifecycleManager.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        // 通知生命周期管理器OnRestart
        DGAdLifecycleManager.getInstance().onRestart(activity);
    }

    /**
     * Returns true only when DGAdChartboostUtils consumed the back press. In that case the
     * lifecycle manager is not told, and its own handling never changes the result.
     */
    public boolean onBackPressed(Activity activity) {
        boolean handled = false;

        // 调用Chartboost的onBackPressed方法
        if (DGAdChartboostUtils.onBackPressed(activity)) {
            handled = true;
        } else {
            // 通知生命周期管理器onBackPressed
            DGAdLifecycleManager.getInstance().onBackPressed(activity);
        }

        return handled;
    }

    @Override
    public void onConfigLoaded(DGAdConfig config) {
        DGAdLog.v("onConfigLoaded");

        String[] placements = config.getPlacements();
        if (placements != null && placements.length > 0) {
            List<DGAdPlacement> objList = new ArrayList<>(placements.length);
            for (String placement : placements) {
                JSONObject objPlatforms = config.getPlatforms(placement);
                if (objPlatforms != null && objPlatforms.length() != 0) {
                    DGAdPlacement loc = null;
                    DGAdType adtype = DGAdConfig.getAdType(placement);
                    if (DGAdType.Banner == adtype) {
                        loc = new DGAdBannerPlacement(placement);
                    } else if (DGAdType.Hbanner == adtype) {
                        loc = new DGAdBannerPlacement(placement);
                    } else if (DGAdType.Interstitial == adtype) {
                        loc = new DGAdInterstitialPlacement(placement);
                    } else if(DGAdType.RewardedVideo == adtype) {
                        loc = new DGAdRewardedVideoPlacement(placement);
                    } else if(DGAdType.Native == adtype) {
                        loc = new DGAdNativePlacement(placement);
                    } else {
                        DGAdLog.e("unknown ad type=%s", adtype);
                    }

                    if (loc != null) {
                        loc.setListener(this);
                        objList.add(loc);
                    }
                }
            }

            // Replaces any earlier array, so placements missing from a newer config stop resolving
            // by name.
            mPlacements = objList.toArray(new DGAdPlacement[objList.size()]);

            if (mNoAd) {
                setNoAdDefault();
            }

            for (DGAdPlacement loc : mPlacements) {
                // 应用配置加载前设置的token和缓存开关
                String placement = loc.getPlacement();
                String token = mTokens.get(placement);
                // Placements with no queued token get setToken(null).
                loc.setToken(token);

                Boolean cache = mConfigs.get(placement);
                // Only an explicit false disables caching; a missing entry or true starts caching.
                // For example, with mConfigs {"a": false}, placement "a" is disabled and every
                // other placement is cached.
                if (cache != null && !cache.booleanValue()) {
                    loc.enableCache(false);
                } else {
                    loc.cache();
                }

                // 显示配置加载前已请求显示的banner
                if( DGAdType.Banner == loc.getAdtype() || DGAdType.Hbanner == loc.getAdtype()) {
                    BannerPos bp = mVisibles.get(placement);
                    if( bp != null ) {
                        // The placement now exists, so this call sets the position and shows the
                        // ad instead of queueing again.
                        showBanner(placement, bp.top, false, bp.anchor);
                    }
                }
            }
        }
    }
    //endregion

    //region DGAdPlacementListener

    @Override
    public void onPlacementRequest(DGAdPlacement placement) {
        DGAdLog.v("onPlacementRequest:%s", placement.getPlacement());

        DGAdAnalytics.getInstance().onPlacementRequest(placement.getPlacement());

        if (mListener != null) {
            mListener.onPlacementRequest(placement);
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, String platform, Object ext) {
        DGAdLog.v("onPlacementClick:%s:%s", placement.getPlacement(), platform);

        // Rewarded video clicks are not counted as clicks; for rewarded videos,
        // onRewardedVideoPlayCompleted records the click instead.
        if (DGAdType.RewardedVideo != placement.getAdtype()) {
            DGAdAnalytics.getInstance().onPlacementClick(placement.getPlacement(), platform);
        }

        if (mListener != null) {
            mListener.onPlacementClick(placement, platform, ext);
        }
    }

    @Override
    public void onPlacementSDKRequest(DGAdPlacement placement, String platform) {
        DGAdLog.v("onPlacementSDKRequest:%s:%s", placement.getPlacement(), platform);

        DGAdAnalytics.getInstance().onPlacementSDKRequest(placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onPlacementSDKRequest(placement, platform);
        }
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, String platform) {
        DGAdLog.v("onPlacementFilled:%s:%s", placement.getPlacement(), platform);

        DGAdAnalytics.getInstance().onPlacementFilled(placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onPlacementFilled(placement, platform);
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, String platform, Object ext) {
        DGAdLog.v("onPlacementImpression:%s:%s", placement.getPlacement(), platform);

        DGAdAnalytics.getInstance().onPlacementImpression(placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onPlacementImpression(placement, platform, ext);
        }
    }

    /**
     * Dismissal is forwarded without an analytics record.
     */
    @Override
    public void onInterstitialDismissed(DGAdPlacement placement, String platform) {
        DGAdLog.v("onInterstitialDismissed:%s:%s", placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onInterstitialDismissed(placement, platform);
        }
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platform) {
        DGAdLog.v("onRewardedVideoPlayCompleted:%s:%s", placement.getPlacement(), platform);

        // A completed rewarded video play is recorded as a click for this placement and platform.
        DGAdAnalytics.getInstance().onPlacementClick(placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(placement, platform);
        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platform) {
        // Failure to play is only logged and forwarded, with no analytics record.
        DGAdLog.v("onRewardedVideoDidFailToPlay:%s:%s", placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onRewardedVideoDidFailToPlay(placement, platform);
        }
    }

    @Override
    public void onRewardedVideoDidDisappear(DGAdPlacement placement, String platform) {
        DGAdLog.v("onRewardedVideoDidDisappear:%s:%s", placement.getPlacement(), platform);

        if (mListener != null) {
            mListener.onRewardedVideoDidDisappear(placement, platform);
        }
    }
    //endregion

    static class BannerPos {
        public boolean top;
        public DGAdAnchor anchor;

        public BannerPos(boolean top, DGAdAnchor anchor) {
            this.top = top;
            this.anchor = anchor;
        }
    }

    /**
     * Receives each placement event after the manager has logged it and, where applicable,
     * recorded it in analytics; set through setListener, and events are dropped while it is null.
     */
    public interface DGAdMediationManagerListener {
        void onPlacementRequest(DGAdPlacement placement);

        void onPlacementClick(DGAdPlacement placement, String platform, Object ext);

        void onPlacementSDKRequest(DGAdPlacement placement, String platform);

        void onPlacementFilled(DGAdPlacement placement, String platform);

        void onPlacementImpression(DGAdPlacement placement, String platform, Object ext);

        void onInterstitialDismissed(DGAdPlacement placement, String platform);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platform);

        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platform);

        void onRewardedVideoDidDisappear(DGAdPlacement placement, String platform);
    }
}
