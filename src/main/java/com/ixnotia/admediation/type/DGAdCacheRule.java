package com.ixnotia.admediation.type;

/**
 * First: ask the networks one after another in priority order; All: ask every network at once.
 */
public enum DGAdCacheRule {
    /**
     * By declaration order, First has ordinal 0 and All has ordinal 1.
     */
    First, All
}
