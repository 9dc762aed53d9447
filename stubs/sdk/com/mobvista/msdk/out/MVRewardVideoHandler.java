// Stand-in for Mobvista's rewarded-video handler (com.mobvista.msdk.out.MVRewardVideoHandler): a
// non-empty unit fills on the main looper, an empty one fails; show reports shown, then a completed
// close carrying the reward id it was given (amount 1).
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MVRewardVideoHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mUnitId;
    private RewardVideoListener mListener;
    private boolean mReady = false;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mUnitId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onVideoLoadSuccess(mUnitId);
                } else {
                    mListener.onVideoLoadFail("unitId is empty");
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(final String rewardId) {
        mReady = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                }
                if (mListener != null) {
                    mListener.onAdClose(true, rewardId, 1);
                }
            }
        });
    }
}
