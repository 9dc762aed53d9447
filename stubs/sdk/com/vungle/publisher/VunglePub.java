// Stand-in for the Vungle SDK (com.vungle.publisher.VunglePub): called members only, no network.
// init succeeds on the main looper for a non-empty app id; loadAd makes a placement named at init
// playable and tells every event listener; playAd reports start, then a successful end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Set<String> mPlacements = new HashSet<>();
    private final Set<String> mPlayable = new HashSet<>();
    private boolean mInitialized = false;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Both lifecycle hooks are empty here, while the Vungle SDK expects the activity's resume and
     * pause passed through them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void addEventListeners(VungleAdEventListener... listeners) {
        mListeners.addAll(Arrays.asList(listeners));
    }

    public void removeEventListeners(VungleAdEventListener... listeners) {
        mListeners.removeAll(Arrays.asList(listeners));
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void init(Context context, final String appId, final String[] placements, final VungleInitListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailure(new IllegalArgumentException("Vungle app id is empty"));
                    return;
                }
                mInitialized = true;
                mPlacements.addAll(Arrays.asList(placements));
                listener.onSuccess();
            }
        });
    }

    public void loadAd(final String placementId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean available = mInitialized && !TextUtils.isEmpty(placementId) && mPlacements.contains(placementId);
                if (available) {
                    mPlayable.add(placementId);
                }
                for (VungleAdEventListener listener : mListeners) {
                    listener.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return mPlayable.contains(placementId);
    }

    /**
     * The AdConfig is ignored here, while the Vungle SDK applies its play settings, such as sound
     * and orientation, to the ad.
     */
    public void playAd(final String placementId, AdConfig config) {
        if (!mPlayable.remove(placementId)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : mListeners) {
                    listener.onAdStart(placementId);
                }
                for (VungleAdEventListener listener : mListeners) {
                    listener.onAdEnd(placementId, true, false);
                }
            }
        });
    }
}
