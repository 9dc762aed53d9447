package com.ixnotia.admediation.common;

import android.util.Log;

/**
 * Lowest priority a DGAdLog instance prints.
 */
public enum DGAdLogLevel {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG);

    /**
     * An android.util.Log priority; an instance prints messages at least this high.
     */
    final int priority;

    DGAdLogLevel(int priority) {
        this.priority = priority;
    }
}
