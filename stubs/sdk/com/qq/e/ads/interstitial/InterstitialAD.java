// Stand-in for Tencent's interstitial (com.qq.e.ads.interstitial.InterstitialAD): loadAD reports
// received on the main looper when app id and position id are non-empty, else no ad; show reports
// opened, then closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mAppId;
    private final String mPosId;
    private AbstractInterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        mAppId = appId;
        mPosId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError(1, "no ad for appId=" + mAppId + " posId=" + mPosId));
                } else {
                    mListener.onADReceive();
                }
            }
        });
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onADOpened();
                }
                if (mListener != null) {
                    mListener.onADClosed();
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
