/*
 * Base class that holds one ad platform's configuration: its ID, the info map passed in, and the
 * DGAdPlatform looked up from DGAdConfig at construction. Subclasses must override loadAd, and
 * invalidate drops the info map and marks the adapter unusable.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.Map;

public class DGAdAdapter {
    private Map<String, Object> mInfo;
    private String mPlatformId;
    private DGAdPlatform mPlatform;
    private boolean mInvalidated = false;
    /**
     * Boxed flag for subclasses to record load state; it starts false.
     */
    protected Boolean mLoaded = false;

    public DGAdAdapter(String platformId, Map<String, Object> info) {
        DGAdAssert.checkNotNull(info);
        this.mInfo = info;
        this.mPlatformId = platformId;
        this.mPlatform = DGAdConfig.getAdPlatform(platformId);
    }

    public Map<String, Object> getInfo() {
        return this.mInfo;
    }

    public String getPlatformId() {
        return this.mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return this.mPlatform;
    }

    public boolean isInvalidated() {
        // Reports invalidated either after invalidate or whenever the info map is null.
        return this.mInvalidated || this.mInfo == null;
    }

    public void invalidate() {
        this.mInfo = null;
        this.mInvalidated = true;
    }

    public void loadAd() {
        // The base version fails a state check, so any subclass that is loaded must override it.
        DGAdAssert.checkState(false, "override me!");
    }
}
