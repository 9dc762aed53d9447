package com.ixnotia.admediation.type;

/**
 * Where ad links open.
 */
public enum DGAdBrowserAgent {
    /**
     * There is only one value, so every agent setting is IN_APP.
     */
    IN_APP
}
