package com.ixnotia.admediation.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging through android.util.Log: static calls under the library's tag, or an instance with its
 * own tag and level. Messages are formatted with String.format when arguments are given.
 */
public class DGAdLog {
    private static final String TAG = "admediation";

    private String mTag = TAG;
    private DGAdLogLevel mLevel = DGAdLogLevel.DEBUG;
    /**
     * Instances start silent until setLogLevel turns production off.
     */
    private boolean mProduction = true;

    /**
     * Production means the app is not debuggable.
     */
    public static boolean isProductionEnvironment() {
        Context ctx = DGAdUtils.getContext();
        // Without a context the app counts as production.
        return ctx == null || (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    static String format(String fmt, Object... args) {
        // With no arguments the text is logged as is, so a '%' needs no escaping; a null format
        // logs "null".
        return (fmt == null || args.length == 0) ? String.valueOf(fmt) : String.format(fmt, args);
    }

    public static void v(String fmt, Object... args) { Log.v(TAG, format(fmt, args)); }
    public static void d(String fmt, Object... args) { Log.d(TAG, format(fmt, args)); }
    public static void i(String fmt, Object... args) { Log.i(TAG, format(fmt, args)); }
    public static void w(String fmt, Object... args) { Log.w(TAG, format(fmt, args)); }
    public static void e(String fmt, Object... args) { Log.e(TAG, format(fmt, args)); }

    public void setLogTag(String tag) {
        mTag = tag;
    }

    /**
     * An instance prints from level up, and nothing when production is true.
     */
    public void setLogLevel(DGAdLogLevel level, boolean production) {
        mLevel = level;
        mProduction = production;
    }

    public void debug(String fmt, Object... args) {
        // Both levels are at most Log.DEBUG, so only the production flag decides.
        if (!mProduction && mLevel.priority <= Log.DEBUG) {
            Log.d(mTag, format(fmt, args));
        }
    }
}
