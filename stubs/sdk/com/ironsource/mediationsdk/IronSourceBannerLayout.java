// Stand-in for IronSource's banner view (com.ironsource.mediationsdk.IronSourceBannerLayout): a plain
// coloured view that IronSource.loadBanner reports to its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener mListener;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
        setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }
}
