package com.ixnotia.admediation.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Lifecycle listener doing nothing, to override only the callbacks needed.
 */
public class DGAdLifecycleListenerDef implements DGAdLifecycleManager.DGAdLifecycleListener {
    /**
     * Each callback does nothing, so a subclass overriding only onPause ignores resume and
     * destroy.
     */
    @Override public void onResume(@NonNull Activity activity) {}
    @Override public void onPause(@NonNull Activity activity) {}
    @Override public void onDestroy(@NonNull Activity activity) {}
}
