package com.ixnotia.admediation.common;

import android.os.Looper;

/**
 * Soft checks: a failed check is logged as an error and reported through the return value; the
 * caller goes on.
 */
public class DGAdAssert {

    /**
     * A thread without a looper fails the check as well.
     */
    public static boolean checkUiThread() {
        return checkState(Looper.getMainLooper() == Looper.myLooper(), "not on the UI thread");
    }

    public static boolean checkNotNull(Object object) {
        return checkState(object != null, "null object");
    }

    /**
     * Returns expression, so a caller can test it and return early.
     */
    public static boolean checkState(boolean expression, String message) {
        if (!expression) {
            DGAdLog.e("assert failed: %s", message);
        }
        return expression;
    }
}
