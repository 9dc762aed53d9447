package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity callbacks that DGAdMediationManager forwards on to every listener added.
 */
public class DGAdLifecycleManager {
    private static DGAdLifecycleManager sInstance = null;
    private final List<DGAdLifecycleListener> mListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    public void addListener(DGAdLifecycleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DGAdLifecycleListener listener) {
        mListeners.remove(listener);
    }

    // A copy is walked, so a listener may add or remove listeners from its callback.
    private List<DGAdLifecycleListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void onCreate(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onCreate(activity); }
    public void onStart(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onStart(activity); }
    public void onResume(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onResume(activity); }
    public void onPause(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onPause(activity); }
    public void onStop(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onStop(activity); }
    public void onRestart(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onRestart(activity); }
    public void onDestroy(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onDestroy(activity); }
    public void onBackPressed(Activity activity) { for (DGAdLifecycleListener l : listeners()) l.onBackPressed(activity); }

    public interface DGAdLifecycleListener {
        void onCreate(@NonNull Activity activity);
        void onStart(@NonNull Activity activity);
        void onResume(@NonNull Activity activity);
        void onPause(@NonNull Activity activity);
        void onStop(@NonNull Activity activity);
        void onRestart(@NonNull Activity activity);
        void onDestroy(@NonNull Activity activity);
        void onBackPressed(@NonNull Activity activity);
    }
}
