/*
 * Base class for one ad placement. It reads the placement's ad type and per-platform settings from
 * DGAdConfig, owns a DGAdCacheMgr built from the placement's priority list, and can run a
 * repeating refresh timer. The cache manager calls back into shouldCache and adapterForPlatform;
 * adapterForPlatform reports the SDK request to the listener and then defers to buildAdapter,
 * which subclasses override. An activity lifecycle listener pauses and resumes a live timer.
 * destroy removes that listener and releases the cache, the timer and the current adapter.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdPlacement implements DGAdPlacementInterface, DGAdCacheMgr.DGAdCacheMgrListener {
 /**
  * Refresh period in seconds, used when the placement options lack a readable refresh_time.
  */
 private static final int         DEF_REFRESH_SECS = 30;

 private       DGAdType           mAdtype          = DGAdType.Unknown;
 private       DGAdTimer          mRefreshTimer    = null;
 private       String             mPlacement       = null;
 private       JSONObject         mPlatforms       = null;
 private       DGAdCacheMgr       mCacheMgr        = null;
 protected     DGAdAdapter        mCurrentAdpater  = null;
 protected     DGAdPlacementListener mListener     = null;
 private       boolean            mShouldRefresh   = false;
 /**
  * Kept so that a cache manager created later by enableCache receives the same expiry.
  */
 private       int                mExpiredSecs     = 0;
 private       String             mToken           = null;
 private       DGAdLifecycleListenerDef mAppListener = null;

 public DGAdPlacement(String placement) {
  mPlacement = placement;
  mAdtype    = DGAdConfig.getAdType(mPlacement);
  mPlatforms = DGAdConfig.getInstance().getPlatforms(mPlacement);
  // Registered for the placement's lifetime and removed in destroy. It only touches a timer that
  // is still valid.
  mAppListener = new DGAdLifecycleListenerDef() {
   @Override
   public void onPause(@NonNull Activity activity) {
    super.onPause(activity);
    if (mRefreshTimer != null && mRefreshTimer.isValid()) {
     mRefreshTimer.pause();
    }
   }

   @Override
   public void onResume(@NonNull Activity activity) {
    super.onResume(activity);
    if (mRefreshTimer != null && mRefreshTimer.isValid()) {
     mRefreshTimer.resume();
    }
   }
  };
  DGAdLifecycleManager.getInstance().addListener(mAppListener);

  enableCache(true);
 }

 public void destroy() {
  enableCache(false);
  stopRefreshTimer();

  if (mCurrentAdpater != null) {
   mCurrentAdpater.invalidate();
   mCurrentAdpater = null;
  }

  DGAdLifecycleManager.getInstance().removeListener(mAppListener);
  mAppListener = null;
 }

 /**
  * Returns the platform's settings as a map. Returns null when the platform is absent or its entry
  * is not a JSON object.
  */
 protected Map<String, Object> getPlatformInfo(String platformId) {
  if (mPlatforms.has(platformId)) {
   try {
    JSONObject jsonObject = mPlatforms.getJSONObject(platformId);
    return DGAdUtils.jsonToMap(jsonObject);
   } catch (JSONException e) {
    DGAdLog.e(e.toString());
   }
  }
  return null;
 }

 public boolean shouldRefresh() {
  return mShouldRefresh;
 }

 /**
  * Turning refresh off stops any timer. Turning it on starts nothing; startRefreshTimer does that.
  */
 public void setShouldRefresh(boolean refresh) {
  if (mShouldRefresh != refresh) {
   mShouldRefresh = refresh;
   if (!refresh) {
    stopRefreshTimer();
   }
  }
 }

 public void setExpiredSecs(int expired) {
  mExpiredSecs = expired;
  if (mCacheMgr != null) {
   mCacheMgr.setExpiredSecs(mExpiredSecs);
  }
 }

 public DGAdType getAdtype() { return mAdtype; }
 public String getPlacement() { return mPlacement;}

 public String getToken() { return mToken; }
 public void setToken(String token) { mToken = token; }
 public DGAdPlacementListener getListener() { return mListener; }
 public void setListener(DGAdPlacementListener listener) { mListener = listener; }
 protected DGAdCacheMgr getCacheMgr() { return mCacheMgr; }

 public boolean hasCached() { return (mCacheMgr != null) ? mCacheMgr.hasCached() : false; }
 public void cache() {
  if (mCacheMgr != null) {
   mCacheMgr.checkCache();
  }
 }

 /**
  * Disabling detaches this listener before destroying the manager and stops the timer. Enabling
  * does nothing if a manager exists. With no priorities the manager stays null, so hasCached is
  * false and cache does nothing.
  */
 public void enableCache(boolean enable) {
  if (!enable) {
   if (mCacheMgr != null) {
    mCacheMgr.setListener(null);
    mCacheMgr.destroy();
    mCacheMgr = null;
   }
   stopRefreshTimer();
  } else if (mCacheMgr == null) {
   JSONArray priorities = DGAdConfig.getInstance().getPriorities(mPlacement);
   if (priorities != null && priorities.length() > 0) {
    mCacheMgr = new DGAdCacheMgr(priorities, DGAdConfig.getInstance().getCacheRule());
    mCacheMgr.setListener(this);
    mCacheMgr.setExpiredSecs(mExpiredSecs);
   }
  }
 }

 /**
  * Only a show that is not a refresh notifies the listener with onPlacementRequest.
  */
 public void showAD(boolean refresh) {
  if (!refresh && mListener != null) {
   mListener.onPlacementRequest(this);
  }
 }

 public void hideAD() {}
 /**
  * The base version fails the state check, so every concrete placement needs its own adapter
  * factory.
  */
 public DGAdAdapter buildAdapter(String platformId) {
  DGAdAssert.checkState(false, "override me!");
  return null;
 }

 @Override
 public void onRefresh(DGAdTimer timer) {
  DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);
 }

 /**
  * True only when DGAdFactory has an adapter class for this platform and the placement's ad type.
  */
 @Override
 public boolean shouldCache(String platformId) {
  DGAdPlatform platform = DGAdConfig.getAdPlatform(platformId);
  String classStr = DGAdFactory.getPlatformClassName(platform, mAdtype);
  return classStr != null;
 }

 @Override
 public DGAdAdapter adapterForPlatform(String platformId) {
  if (mListener != null) {
   mListener.onPlacementSDKRequest(this, platformId);
  }
  return buildAdapter(platformId);
 }

 /**
  * Does nothing unless refresh is enabled. A valid timer is resumed if paused. Otherwise a new one
  * is created and scheduled right away with refresh_time seconds, for example 45 becomes 45000 ms;
  * a missing or non-integer value keeps 30.
  */
 protected void startRefreshTimer() {
  if (mShouldRefresh) {
   if (mRefreshTimer != null && mRefreshTimer.isValid()) {
    if (mRefreshTimer.isPaused()) {
     mRefreshTimer.resume();
    }
   } else {
    int sec = DEF_REFRESH_SECS;
    JSONObject opt = DGAdConfig.getInstance().getPlacementOption(mPlacement);
    if (opt != null) {
     try {
      sec = opt.getInt("refresh_time");
     } catch (JSONException e) {
      DGAdLog.e(e.toString());
     }
    }

    mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
     @Override
     public void run(DGAdTimer timer) {
      onRefresh(timer);
     }
    }, sec * 1000, true);
    mRefreshTimer.scheduleNow();
   }
  }
 }

 protected void pauseRefreshTimer() {
  if (mRefreshTimer != null) {
   mRefreshTimer.pause();
  }
 }
 /**
  * Invalidates and drops the timer, so the next startRefreshTimer builds a new one.
  */
 protected void stopRefreshTimer() {
  if (mRefreshTimer != null) {
   mRefreshTimer.invalidate();
   mRefreshTimer = null;
  }
 }

 /**
  * Events a placement reports to its owner: requests, SDK loads, fills, clicks, impressions,
  * interstitial dismissal and rewarded-video results.
  */
 public interface DGAdPlacementListener {
  void onPlacementRequest(DGAdPlacement placement);
  void onPlacementClick(DGAdPlacement placement, String platformId, Object extra);
  void onPlacementSDKRequest(DGAdPlacement placement, String platformId);

  void onPlacementFilled(DGAdPlacement placement, String platformId);
  void onPlacementImpression(DGAdPlacement placement, String platformId, Object extra);

  void onInterstitialDismissed(DGAdPlacement placement, String platformId);

  void onRewardedVideoPlayCompleted(DGAdPlacement placement, String platformId);
  void onRewardedVideoDidFailToPlay(DGAdPlacement placement, String platformId);
  void onRewardedVideoDidDisappear(DGAdPlacement placement, String platformId);
 }
}
