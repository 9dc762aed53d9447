/*
 * Runs a TimerRunnable through postDelayed on a shared static Handler, which setHandler must
 * supply before any timer is scheduled. mFireAt records the uptime at which the pending post will
 * run, and pause converts it into mLeft for resume to post.
 */
package com.ixnotia.admediation.common;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A one-shot or repeating timer on the handler set by setHandler (the main looper's). scheduleNow
 * starts it: it first fires millis later. Paused, it keeps the time left and resume goes on from
 * there.
 */
public class DGAdTimer {
    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private static Handler sHandler = null;

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    private final TimerRunnable mRunnable;
    private final long mMillis;
    private final boolean mRepeats;
    private final Object mUserInfo;
    private boolean mValid = true;
    private boolean mPaused = false;
    private long mFireAt = 0;
    private long mLeft = 0;
    private final Runnable mFire = new Runnable() {
        @Override
        public void run() {
            // A repeating timer is posted again before the callback runs, so a pause or invalidate
            // made inside the callback takes effect. A one-shot timer turns invalid first, so
            // after it fires, scheduleNow does nothing.
            if (mRepeats) {
                post(mMillis);
            } else {
                mValid = false;
            }
            mRunnable.run(DGAdTimer.this);
        }
    };

    public DGAdTimer(TimerRunnable runnable, long millis) {
        this(runnable, millis, null, false);
    }

    public DGAdTimer(TimerRunnable runnable, long millis, Object userInfo) {
        this(runnable, millis, userInfo, false);
    }

    public DGAdTimer(TimerRunnable runnable, long millis, boolean repeats) {
        this(runnable, millis, null, repeats);
    }

    private DGAdTimer(TimerRunnable runnable, long millis, Object userInfo, boolean repeats) {
        mRunnable = runnable;
        mMillis = millis;
        mUserInfo = userInfo;
        mRepeats = repeats;
    }

    private void post(long delay) {
        mFireAt = SystemClock.uptimeMillis() + delay;
        sHandler.postDelayed(mFire, delay);
    }

    public void scheduleNow() {
        if (mValid) {
            // Removing a pending post first keeps a restart from firing twice. A paused timer
            // restarts with the full interval.
            sHandler.removeCallbacks(mFire);
            mPaused = false;
            post(mMillis);
        }
    }

    public void invalidate() {
        mValid = false;
        sHandler.removeCallbacks(mFire);
    }

    public boolean isValid() {
        return mValid;
    }

    public void pause() {
        if (mValid && !mPaused) {
            mPaused = true;
            // Example: with millis 5000, a pause 2000 ms after scheduling leaves mLeft at 3000,
            // and resume posts that. A fire time already past gives 0.
            mLeft = Math.max(0, mFireAt - SystemClock.uptimeMillis());
            sHandler.removeCallbacks(mFire);
        }
    }

    public void resume() {
        if (mValid && mPaused) {
            mPaused = false;
            post(mLeft);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }
}
