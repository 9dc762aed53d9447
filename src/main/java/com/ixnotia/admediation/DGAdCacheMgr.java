/*
 * Keeps a priority-ordered cache of loaded ad adapters. A listener supplies each platform's
 * adapter and decides which platforms may be requested, and the adapters' loaded, failed and
 * expired callbacks feed back into the lists. Under the First rule it requests the
 * highest-priority accepted platform; a 3 s timer per request moves to the next platform while
 * nothing is cached, and a 60 s timer drops a stalled request. Any other rule requests every
 * accepted platform at once. A platform that is cached, requesting or blocked is not requested
 * again, and ids are compared ignoring case. Expiry deadlines are stored per platform id and
 * purged lazily, at most once a second, whenever hasCached or isOnCache runs.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheRule;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 缓存管理基类
 *
 */
public class DGAdCacheMgr {

    /**
     * Used only under the First rule: after this long without a cached ad, the rotation moves to
     * the next platform, and the slow request keeps running.
     */
    private static final long TIMEOUT_MILLIS = 3 * 1000;				/** 请求超时时间 */
    /**
     * Delay before a failed platform is handled in handleCacheFailed, and before cacheNext retries
     * a platform it could not request.
     */
    private static final long RETRY_MILLIS = 3 * 1000;					/** 失败重试等待时间 */
    /**
     * After this long, a First-rule request is dropped from mRequests so the platform can be
     * requested again.
     */
    private static final long DEATH_TIMOUT_MILLIS = 60 * 1000;			/** 请求死亡时间 */

    /**
     * Slot in mPriorities that cacheNext advances from. It keeps the slot, not the platform that
     * the lookup finally returns.
     */
    private int mIndex = 0;										/** 当前请求索引 */
    /**
     * Throttles checkExpired to one pass per second.
     */
    private long mLastTimeCheck = 0;							/** 上次检查时间 */

    /**
     * Zero or less turns expiry off, both for recording deadlines and for purging them.
     */
    private int mExpiredSecs = 0;								/** 缓存过期时间 */

    private DGAdCacheRule mCacheRule = DGAdCacheRule.First;		/** 缓存规则 */
    private JSONArray mPriorities = null;						/** 媒体平台优先级列表 */

    private ArrayList<DGAdAdapter> mCached = new ArrayList<>();					/** 缓存列表 */
    private ArrayList<DGAdAdapter> mRequests = new ArrayList<>();				/** 请求列表 */
    /**
     * Blocked platform ids. Each addBlock appends an entry even when one exists, and removeBlock
     * removes a single entry, so a platform blocked twice needs two removals.
     */
    private ArrayList<String> mBlocks = new ArrayList<>();
    private ArrayList<DGAdTimer> mNextTimers = new ArrayList<>();				/** 监听每个请求是否超时的定时器 */
    private ArrayList<DGAdTimer> mDeathTimers = new ArrayList<>();				/** 监听每个请求死亡时间的定时器 */
    /**
     * Platform id to absolute expiry time in milliseconds. A new load of the same platform
     * overwrites the old deadline.
     */
    private Map<String, Long> mExpires = new HashMap<>();
    private Map<String, DGAdTimer> mFailedTimers = new HashMap<>();				/** 每个缓存失败的定时器 */

    private DGAdCacheMgrListener mListener = null;

    public int getExpiredSecs() {
        return mExpiredSecs;
    }

    /**
     * 设置缓存过期时间
     * @param mExpiredSecs 时间，秒
     */
    public void setExpiredSecs(int mExpiredSecs) {
        // Only ads loaded afterwards get a deadline from the new value. Setting zero also stops
        // checkExpired from purging deadlines already stored.
        this.mExpiredSecs = mExpiredSecs;
    }

    /**
     * 获取缓存策略
     * @return 策略
     */
    public DGAdCacheRule getCacheRule() {
        return mCacheRule;
    }

    /**
     * 获取缓存管理器监听者
     * @return 监听者
     */
    public DGAdCacheMgrListener getListener() {
        return mListener;
    }

    /**
     * 设置缓存管理器监听者
     * @param listener 监听者
     */
    public void setListener(DGAdCacheMgrListener listener) {
        this.mListener = listener;
    }

    /**
     * Defaults to the First rule.
     */
    public DGAdCacheMgr(JSONArray priorities) {
        this(priorities, DGAdCacheRule.First);
    }

    /**
     * @brief 初始化
     * @param priorities 媒体平台优先级列表
     * @param cacheRule 缓存策略
     */
    public DGAdCacheMgr(JSONArray priorities, DGAdCacheRule cacheRule) {
        // Each entry must be an object with a "platform" string. The array is read on every
        // lookup, so it must not be null once caching starts.
        mPriorities = priorities;
        mCacheRule = cacheRule;
    }

    /**
     * @brief 销毁，注销定时器
     */
    public void destroy() {
        // Timeout, death and retry timers are invalidated before the adapters, so no timer
        // callback acts on an adapter being torn down.
        if (!mNextTimers.isEmpty()) {
            for (DGAdTimer timer : mNextTimers) {
                timer.invalidate();
            }
        }

        if (!mDeathTimers.isEmpty()) {
            for (DGAdTimer timer : mDeathTimers) {
                timer.invalidate();
            }
        }

        if (!mFailedTimers.isEmpty()) {
            Iterator<Map.Entry<String, DGAdTimer>> iter = mFailedTimers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DGAdTimer> entry = iter.next();
                entry.getValue().invalidate();
            }
        }

        for (DGAdAdapter adapter : mCached) {
            adapter.invalidate();
        }

        for (DGAdAdapter adapter : mRequests) {
            adapter.invalidate();
        }

        // The invalidated adapters leave the lists, and without a listener a refill, top request
        // or rotation still queued on the UI thread requests nothing.
        mCached.clear();
        mRequests.clear();
        mListener = null;
    }

    /**
     * @brief 是否有缓存
     * @return yes - 有，no - 无
     */
    public boolean hasCached() {
        // checkExpired may drop expired ads first. If that empties the cache it starts a refill,
        // so this query can trigger requests.
        checkExpired();
        return !mCached.isEmpty();
    }

    /**
     * @brief 是否请求该媒体平台
     * @param platformId 媒体平台id
     * @return yes - 是，no - 不是
     */
    public boolean shouldCachePlatform(String platformId) {
        // isOnCache(String) also runs checkExpired, so an expired ad does not keep its platform
        // from being requested.
        return platformId != null && !isOnCache(platformId) &&
                !isOnRequest(platformId) && !isBlocked(platformId);
    }

    /**
     * @brief 检测是否需要缓存
     */
    public void checkCache() {
        if (shouldCache()) {
            cache();
        }
    }

    /**
     * @brief 获取最高优先级缓存广告
     * @return 最高优先级缓存广告
     */
    public DGAdAdapter topCache() {
        // No expiry check runs here, so an ad past its deadline can be returned until the next
        // checkExpired pass.
        return (!mCached.isEmpty()) ? mCached.get(0) : null;
    }

    /**
     * @brief 获取最高优先级缓存广告，并移除该缓存广告
     * @param blocked 是否屏蔽该媒体平台
     * @return 最高优先级缓存广告
     */
    public DGAdAdapter popCache(boolean blocked) {
        DGAdAdapter adapter = null;

        if (!mCached.isEmpty()) {
            adapter = mCached.get(0);
            // A blocked platform is skipped by shouldCachePlatform until removeBlock lifts it.
            if (blocked) {
                addBlock(adapter.getPlatformId());
            }
            mCached.remove(0);

            // The refill waits 100 ms on the UI thread, so the caller receives the adapter before
            // any new request starts.
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    checkCache();
                }
            }, 100);
        }

        return adapter;
    }

    /**
     * @brief 添加屏蔽媒体平台
     * @param platformId 媒体平台id
     */
    public void addBlock(String platformId) {
        if (platformId != null) {
            if (mBlocks.contains(platformId)) {
                DGAdLog.e("already in block:%s", platformId);
            }
            mBlocks.add(platformId);
        }
        else {
            DGAdLog.e("can't add block: null");
        }
    }

    /**
     * @brief 移除屏蔽媒体平台
     * @param platformId 媒体平台id
     */
    public void removeBlock(String platformId) {
        if (platformId != null) {
            if (!mBlocks.contains(platformId)) {
                DGAdLog.e("can't remove block:%s", platformId);
            }
            mBlocks.remove(platformId);
            // The unblocked platform can be requested straight away if it now qualifies.
            checkCache();
        }
        else {
            DGAdLog.e("can't remove block: null");
        }
    }

    /**
     * @brief 缓存请求加载完成回调函数，用来通知DGAdCacheMgr缓存加载完成
     * @param adapter 加载完成的媒体adapter
     */
    public void onCacheLoaded(DGAdAdapter adapter) {

        DGAdLog.v("onCacheLoaded:%s", adapter.getPlatformId());

        // A load that arrives after a failure cancels the pending retry, so the platform is not
        // also handled as failed 3 s later.
        DGAdTimer timer = mFailedTimers.get(adapter.getPlatformId());
        if (timer != null) {
            timer.invalidate();
            mFailedTimers.remove(adapter.getPlatformId());
        }

        handleCacheLoaded(adapter);
    }

    /**
     * @brief 缓存请求加载失败回调函数，用来通知DGAdCacheMgr缓存加载失败
     * @param adapter 失败的媒体adapter
     * @param err 失败原因
     */
    public void onCacheFailed(final DGAdAdapter adapter, DGAdErrorCode err) {
        if (err != null) {
            DGAdLog.e(err.toString());
        }

        // The adapter leaves mRequests and its timers are cancelled before the retry is scheduled.
        onCacheFinished(adapter);

        if (!isOnCache(adapter)) {
            DGAdTimer timer = mFailedTimers.get(adapter.getPlatformId());
            // At most one retry timer exists per platform id. A second failure within 3 s adds
            // none, and the timer keeps the first failing adapter.
            if (timer == null) {
                timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        mFailedTimers.remove(adapter.getPlatformId());
                        // A load between the failure and this moment leaves the adapter cached,
                        // and it is then neither handled as failed nor invalidated.
                        if (!isOnCache(adapter)) {
                            handleCacheFailed(adapter);
                            adapter.invalidate();
                        }
                    }
                }, RETRY_MILLIS);

                mFailedTimers.put(adapter.getPlatformId(), timer);
                timer.scheduleNow();
            }
        }
    }

    /**
     * @brief 缓存过期函数，用来通知DGAdCacheMgr缓存过期
     * @param adapter 过期的媒体adapter
     */
    public void onCacheExpired(final DGAdAdapter adapter) {

        DGAdLog.v("onCacheExpired:%s", adapter.getPlatformId());

        // Runs on the UI thread. The adapter is matched by identity, and a refill starts only when
        // no other cached ad remains.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                removeCache(adapter);
                if (!hasCached()) {
                    checkCache();
                }
            }
        });
    }

    /**
     * @brief 缓存请求加载完成处理函数
     * @param adapter 加载完成的媒体adapter
     */
    void handleCacheLoaded(DGAdAdapter adapter) {
        // Inserting first and finishing second means that, at every step, the platform is either
        // cached or requesting, never neither.
        pushCache(adapter);

        onCacheFinished(adapter);

        if (mExpiredSecs > 0) {
            // mExpiredSecs * 1000 is computed in int and overflows above 2147483 seconds. Example:
            // 30 s at now = 1000000 stores 1030000.
            long millis = System.currentTimeMillis() + mExpiredSecs * 1000;
            mExpires.put(adapter.getPlatformId(), new Long(millis));
        }
    }

    /**
     * @brief 缓存请求加载失败处理函数
     * @param adapter 失败的媒体adapter
     */
    void handleCacheFailed(DGAdAdapter adapter) {
        if (DGAdCacheRule.First == mCacheRule) {
            String top = getPlatformIdFromIndex(0);
            // If the top platform itself failed and is worth something, it is requested again at
            // once. Its adapter has already left mRequests, so it qualifies unless cached or
            // blocked.
            if (adapter.getPlatformId().equalsIgnoreCase(top) && !isZeroEcpm(top)) {
                cachePlatform(top);
            }
            // When the only request in flight is the top retry just started, the rotation still
            // advances, so the top and the next platform are requested side by side.
            if (!hasCached() && (mRequests.isEmpty() || isOnlyTopRequest())) {
                cacheNext();
            }
        }
        else {
            checkCache();
        }
    }

    /**
     * @brief 检测过期缓存
     */
    void checkExpired() {
        if (mExpiredSecs > 0) {
            long now = System.currentTimeMillis();
            if (now - mLastTimeCheck >= 1000) {
                mLastTimeCheck = now;
                // The purge is skipped while the cache is empty, so deadlines of ads already
                // popped stay in the map until a later pass. Removing them then finds no cached
                // entry.
                if (mExpires.size() > 0 && mCached.size() > 0) {
                    Iterator<Map.Entry<String, Long>> iter = mExpires.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Long> entry = iter.next();
                        if (entry.getValue() <= now) {
                            removeCache(entry.getKey());
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while the map is walked.
                            iter.remove();
                        }
                    }

                    if (mCached.size() == 0) {
                        // checkCache calls back into checkExpired through hasCached.
                        // mLastTimeCheck was just set to now, so that inner call returns at once
                        // and the recursion stops.
                        checkCache();
                    }
                }
            }
        }
    }

    /**
     * @brief 移除缓存广告
     * @param platformId 缓存广告对应的媒体平台id
     */
    void removeCache(String platformId) {
        for (int i = 0; i < mCached.size(); i++) {
            DGAdAdapter adapter = mCached.get(i);
            // Only the first match is removed, and the deadline in mExpires is left for
            // checkExpired to drop.
            if (platformId.equalsIgnoreCase(adapter.getPlatformId())) {
                adapter.invalidate();
                mCached.remove(i);
                break;
            }
        }
    }

    /**
     * @brief 移除缓存广告
     * @param adapter 缓存广告adapter
     */
    void removeCache(DGAdAdapter adapter) {
        for (int i = 0; i < mCached.size(); i++) {
            if (mCached.get(i) == adapter) {
                adapter.invalidate();
                mCached.remove(i);
                break;
            }
        }
    }

    /**
     * @brief 是否需要缓存广告
     * @return yes - 需要，no - 不需要
     */
    boolean shouldCache() {
        if (DGAdCacheRule.First == mCacheRule) {
            String top = getPlatformIdFromIndex(0);
            // Under First, the top platform is requested whenever it is worth something and
            // qualifies, even when other ads are cached or requesting.
            if (!isZeroEcpm(top) && shouldCachePlatform(top)) {
                return true;
            }
        }

        // Otherwise caching starts only from an idle state: nothing cached and nothing in flight.
        return !hasCached() && mRequests.isEmpty();
    }

    /**
     * @brief 是否只有第一个请求
     * @return yes - 是， no - 不是
     */
    boolean isOnlyTopRequest() {
        // A null top id makes equalsIgnoreCase return false.
        return DGAdCacheRule.First == mCacheRule && 1 == mRequests.size() &&
                mRequests.get(0).getPlatformId().equalsIgnoreCase(getPlatformIdFromIndex(0));
    }

    /**
     * @brief 是否屏蔽指定媒体平台
     * @param platformId 媒体平台id
     * @return yes - 屏蔽， no - 不屏蔽
     */
    boolean isBlocked(String platformId) {
        for (String platform : mBlocks) {
            // A null platformId matches nothing.
            if (platform.equalsIgnoreCase(platformId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @brief 是否在缓存中
     * @param platformId 媒体平台id
     * @return yes - 是， no - 不是
     */
    boolean isOnCache(String platformId) {
        // The purge runs first, so expired ads do not count as cached.
        checkExpired();
        for (DGAdAdapter adapter : mCached) {
            if (adapter.getPlatformId().equalsIgnoreCase(platformId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @brief 是否在缓存中
     * @param adapter 广告adapter
     * @return yes - 是， no - 不是
     */
    boolean isOnCache(DGAdAdapter adapter) {
        // Identity match with no expiry check; a different adapter for the same platform does not
        // count.
        for (DGAdAdapter _adapter : mCached) {
            if (_adapter == adapter) {
                return true;
            }
        }

        return false;
    }

    /**
     * @brief 是否在请求列表中
     * @param platformId 媒体平台id
     * @return yes - 是， no - 不是
     */
    boolean isOnRequest(String platformId) {
        for (DGAdAdapter adapter : mRequests) {
            if (adapter.getPlatformId().equalsIgnoreCase(platformId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @brief 注销定时器
     * @param timer 定时器
     */
    void removeTimer(DGAdTimer timer) {
        timer.invalidate();
        mNextTimers.remove(timer);
    }

    /**
     * @brief 注销死亡定时器
     * @param timer 定时器
     */
    void removeDeathTimer(DGAdTimer timer) {
        timer.invalidate();
        mDeathTimers.remove(timer);
    }

    /**
     * @brief 缓存最高优先级平台
     */
    void cacheTop() {
        // The top id is chosen now, but cachePlatform checks eligibility again when the post runs
        // 100 ms later, so overlapping posts cannot request the same platform twice.
        final String top = getPlatformIdFromIndex(0);
        if (shouldCachePlatform(top)) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    cachePlatform(top);
                }
            }, 100);
        }
    }

    /**
     * @brief 缓存
     */
    void cache() {
        if (DGAdCacheRule.First == mCacheRule) {
            cacheTop();
        }
        else {
            // Each platform the listener accepts is requested; cachePlatform skips ones cached,
            // requesting or blocked. An entry without "platform" is logged and skipped.
            for (int i = 0; i < mPriorities.length(); i++) {
                try {
                    String platformId = mPriorities.getJSONObject(i).getString("platform");
                    if (platformId != null && mListener != null &&
                            mListener.shouldCache(platformId)) {
                        cachePlatform(platformId);
                    }
                } catch (JSONException e) {
                    DGAdLog.e(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * @brief 继续缓存其他平台
     */
    void cacheNext() {
        // 判断是否能缓存下一个
        mIndex = mIndex + 1 < mPriorities.length() ? mIndex + 1 : 0;
        // The index wraps, and the lookup scans on from that slot. Example: priorities A, B, C
        // with B rejected and mIndex 0: the index becomes 1 and C is returned; on the next call
        // the index becomes 2 and C is returned again. An empty array leaves next null, so no
        // retry is posted.
        final String next = getPlatformIdFromIndex(mIndex);
        if (shouldCachePlatform(next)) {
            cachePlatform(next);
        }
        else if (next != null) {
            // If the next platform cannot be requested, because it is cached, requesting or
            // blocked, the rotation tries again after 3 s while nothing is cached. It does not
            // spin in a loop, and it stops when the listener accepts no platform.
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasCached()) {
                        cacheNext();
                    }
                }
            }, RETRY_MILLIS);
        }
    }

    /**
     * @brief 缓存回来后，根据优先级插入缓存列表
     * @param adapter 广告adapter
     */
    void pushCache(DGAdAdapter adapter) {
        int priority = DGAdConfig.priorityOfPlatform(mPriorities, adapter.getPlatformId());

        boolean isFound = false;
        for (int i = 0; i < mCached.size(); i++) {
            DGAdAdapter cached = mCached.get(i);
            int cachedPriority = DGAdConfig.priorityOfPlatform(mPriorities, cached.getPlatformId());
            // A lower number means a higher priority. Equal priorities keep arrival order.
            // Example: with cached priorities [1, 3], a new 2 goes to index 1, and a new 3 goes
            // after the existing 3.
            if (priority < cachedPriority) {
                mCached.add(i, adapter);
                isFound = true;
                break;
            }
        }

        if (!isFound) {
            mCached.add(adapter);
        }
    }

    /**
     * @brief 缓存请求结束
     * @param adapter 广告adapter
     */
    void onCacheFinished(DGAdAdapter adapter) {
        mRequests.remove(adapter);

        // Timeout timers carry the platform id and death timers carry the adapter, so the two
        // lists are matched differently. Under rules other than First both lists stay empty.
        for (DGAdTimer timer : mNextTimers) {
            String platformId = (String) timer.getUserInfo();
            if (platformId.equalsIgnoreCase(adapter.getPlatformId())) {
                removeTimer(timer);
                // The break is required: removeTimer alters mNextTimers, and the for-each would
                // otherwise throw a ConcurrentModificationException on its next step.
                break;
            }
        }

        for (DGAdTimer timer : mDeathTimers) {
            DGAdAdapter _adapter = (DGAdAdapter) timer.getUserInfo();
            if (_adapter == adapter) {
                // The same reason applies here, since removeDeathTimer alters mDeathTimers.
                removeDeathTimer(timer);
                break;
            }
        }
    }

    /**
     * @brief 缓存指定媒体平台
     * @param platformId 媒体平台
     */
    void cachePlatform(final String platformId) {
        // The check is repeated here because delayed callers may run after the state has changed.
        if (mListener != null && shouldCachePlatform(platformId)) {
            DGAdLog.v("cachePlatform:%s", platformId);
            final DGAdAdapter adapter = mListener.adapterForPlatform(platformId);
            if (adapter != null) {
                if (DGAdCacheRule.First == mCacheRule) {
                    DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                        @Override
                        public void run(DGAdTimer timer) {
                            onTimeout(timer);
                        }
                    }, TIMEOUT_MILLIS, platformId);
                    mNextTimers.add(timer);
                    timer.scheduleNow();

                    DGAdTimer deathTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                        @Override
                        public void run(DGAdTimer timer) {
                            onDeathTimeout(timer);
                        }
                    }, DEATH_TIMOUT_MILLIS, adapter);
                    mDeathTimers.add(deathTimer);
                    deathTimer.scheduleNow();
                }

                // Added before loadAd, so a callback made during loadAd finds the request and
                // removes it.
                mRequests.add(adapter);
                adapter.loadAd();
            }
            else {
                // No adapter means no timers and no request, so the platform stays eligible.
                DGAdLog.e("adapterForPlatform %s is null!", platformId);
            }
        }
    }

    /**
     * @brief 请求超时
     * @param timer 定时器
     */
    void onTimeout(DGAdTimer timer) {
        DGAdLog.d("onTimeout:%s", timer.getUserInfo());
        // The request itself is not cancelled. If it loads later it is still cached.
        removeTimer(timer);

        if (!hasCached()) {
            cacheNext();
        }
    }

    /**
     * @brief 缓存广告请求死亡
     * @param timer 定时器
     */
    void onDeathTimeout(DGAdTimer timer) {
        DGAdAdapter adapter = (DGAdAdapter) timer.getUserInfo();
        DGAdLog.d("onDeathTimeout:%s", adapter.getPlatformId());
        // The adapter is not invalidated. A late callback from it still runs onCacheLoaded or
        // onCacheFailed.
        mRequests.remove(adapter);
        removeDeathTimer(timer);
        checkCache();
    }

    /**
     * @brief 根据索引获取媒体平台id
     * @param index 索引号
     * @return 媒体平台id
     */
    String getPlatformIdFromIndex(int index) {
        if (mListener != null) {
            int i = index;
            // Scans from index to the end, then wraps to the start. Example: four entries, index
            // 2, only entry 0 accepted: slots 2 and 3 fail, then slot 0 is returned. The result is
            // null without a listener or when none is accepted.
            for (; i < mPriorities.length(); i++) {
                String platformId = getPlatformIdByIndex(i);
                if (platformId != null && mListener.shouldCache(platformId)) {
                    return platformId;
                }
            }

            for (i = 0; i < index; i++) {
                String platformId = getPlatformIdByIndex(i);
                if (platformId != null && mListener.shouldCache(platformId)) {
                    return platformId;
                }
            }
        }
        return null;
    }

    /**
     * @brief 根据索引号获取媒体平台id
     * @param index 索引号
     * @return 媒体平台id
     */
    String getPlatformIdByIndex(int index) {
        // Returns null for an index past the end or for an entry without "platform".
        if (index < mPriorities.length()) {
            try {
                return mPriorities.getJSONObject(index).getString("platform");
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return null;
    }

    /**
     * @brief 是否为0 ecpm
     * @param platformId 媒体平台id
     * @return yes - 是， no - 不是
     */
    boolean isZeroEcpm(String platformId) {
        // Any ecpm below 0.0001 counts as zero, which keeps the First rule from requesting a top
        // platform that is worth nothing.
        return DGAdConfig.getPlatformEcpm(mPriorities, platformId) < 0.0001f;
    }

    /**
     * @brief 缓存管理器监听
     */
    public interface DGAdCacheMgrListener {
        /**
         * May return null; cachePlatform then logs and skips the platform.
         */
        DGAdAdapter adapterForPlatform(String platformId);
        /**
         * Filters every platform choice: the top, the rotation and the rules other than First.
         */
        boolean shouldCache(String platformId);
    }
}
