// Stand-in for Tencent's banner listener base (com.qq.e.ads.banner.AbstractBannerADListener).
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onADReceiv();

    public abstract void onNoAD(AdError error);

    public void onADClicked() {
    }

    public void onADLeftApplication() {
    }
}
