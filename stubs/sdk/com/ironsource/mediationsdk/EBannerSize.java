// Stand-in for IronSource's banner sizes (com.ironsource.mediationsdk.EBannerSize).
package com.ironsource.mediationsdk;

public enum EBannerSize {
    BANNER
}
