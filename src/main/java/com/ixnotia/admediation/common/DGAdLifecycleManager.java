package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's resume, pause and destroy that DGAdMediationManager forwards on to every
 * listener added.
 */
public class DGAdLifecycleManager {
    private static DGAdLifecycleManager sInstance = null;
    /**
     * Called in the order added. A listener added twice is called twice, and remove takes off one
     * entry.
     */
    private final List<DGAdLifecycleListener> mListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    public void addListener(DGAdLifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DGAdLifecycleListener listener) {
        mListeners.remove(listener);
    }

    // A copy is walked, so a listener may add or remove listeners from its callback.
    private List<DGAdLifecycleListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    // No listener acts on create, start, stop, restart or a back press.
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    /**
     * A listener added during this pass is first called on the next event.
     */
    public void onResume(Activity activity) {
        for (DGAdLifecycleListener l : listeners()) {
            l.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener l : listeners()) {
            l.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListener l : listeners()) {
            l.onDestroy(activity);
        }
    }

    public interface DGAdLifecycleListener {
        void onResume(@NonNull Activity activity);
        void onPause(@NonNull Activity activity);
        void onDestroy(@NonNull Activity activity);
    }
}
