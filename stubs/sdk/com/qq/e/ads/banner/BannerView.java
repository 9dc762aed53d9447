// Stand-in for Tencent's banner view (com.qq.e.ads.banner.BannerView): a plain coloured view;
// loadAD reports it received on the main looper when app id and position id are non-empty, else
// no ad.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private final String mAppId;
    private final String mPosId;
    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        mAppId = appId;
        mPosId = posId;
        setBackgroundColor(Color.rgb(0x4c, 0xaf, 0x50));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    /** Nothing rotates here, so the interval is only accepted. */
    public void setRefresh(int seconds) {
    }

    /**
     * Ignored here; Tencent's banner shows a close button when true.
     */
    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError(1, "no ad for appId=" + mAppId + " posId=" + mPosId));
                } else {
                    mListener.onADReceiv();
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
