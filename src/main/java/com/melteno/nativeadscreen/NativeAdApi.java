/*
 * Launches NativeAdActivity for a result when the user has been idle, when the app returns after
 * the screen went off, or after a long enough absence. The host activity passes itself to init and
 * forwards onPause, onResume, onStop, onActivityResult and destroy. Those calls, the idle timer
 * and the screen-off receiver all share the flags isActive, isSCREENOFF and isNativeAdShow and the
 * times touchTime and prevTime. isNativeAdShow blocks a second launch until onActivityResult
 * reports the first finished. It also offers an exit dialog that ends the process.
 */
package com.melteno.nativeadscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NativeAdApi {
    private static NativeAdApi INSTANCE = null;
    public Context mContext;
    public Handler mHandler = null;
    /**
     * Idle time in seconds before an ad; 0 turns off both the idle timer and its cancellation.
     */
    private float interval = 0.0f;
    /**
     * False while the app counts as away; onStop or screen-off clear it, and onResume or
     * onActivityResult set it again.
     */
    private Boolean isActive = true;
    private Boolean isSCREENOFF = false;
    private Boolean isNativeAdShow = false;
    /**
     * Last recorded user activity, reset by resetTouchTime and whenever an ad is launched.
     */
    private long touchTime = System.currentTimeMillis();
    /**
     * When onStop marked the app inactive; onResume measures the absence from it.
     */
    private long prevTime = System.currentTimeMillis();
    Timer mNativeAdTimer = new Timer();
    TimerTask mNativeAdTask = null;
    public static final int NativeAd_Result = 1234;

    // 记录屏幕关闭
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off marks the app as away so the next onResume shows an ad right away.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isActive = false;
                isSCREENOFF = true;
            }
        }
    };

    private NativeAdExitDialog dialog=null;

    public static synchronized NativeAdApi getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new NativeAdApi();
        return INSTANCE;

    }

    /**
     * The context is cast to Activity later, so it must be an Activity; seconds is the idle
     * interval, and 0 disables the idle timer entirely.
     */
    public void init(Context context, float seconds)
    {
        // Stores the activity for later casts, then starts the idle timer before listening for
        // screen-off.
        mContext = context;
        interval = seconds;
        checkShowNativeAd();
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, mFilter);
    }

    public void resetTouchTime()
    {
        this.touchTime = System.currentTimeMillis();
    }
    protected void checkShowNativeAd() {
        if (interval != 0)
        {
            // The timer is recreated here because cancleNativeAdTask cancels and nulls it, and a
            // cancelled java.util.Timer cannot schedule again.
            if (mNativeAdTimer == null)
                mNativeAdTimer = new Timer();
            mNativeAdTask = new TimerTask() {
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        // UI thread
                        @Override
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // Checked once a second on the UI thread. With interval 30, an ad
                            // launches once at least 30000 ms have passed since touchTime and no
                            // ad is up, and touchTime is then reset so the count starts over.
                            if (currentTime - touchTime >= interval * 1000 && !isNativeAdShow)
                            {
                                touchTime = currentTime;
                                isNativeAdShow = true;
                                showNativeAd();
                            }
                        }
                    });
                }
            };
            mNativeAdTimer.schedule(mNativeAdTask, 1000, 1000);
        }
    }

    protected void cancleNativeAdTask() {
        if (interval != 0)
        {
            if (mNativeAdTimer != null) {
                mNativeAdTimer.cancel();
                mNativeAdTimer = null;
            }
            if (mNativeAdTask != null) {
                mNativeAdTask.cancel();
                mNativeAdTask = null;
            }
        }
    }

    public void showNativeAd()
    {
        Intent intent = new Intent(mContext, NativeAdActivity.class);
        ((Activity) mContext).startActivityForResult(intent, NativeAd_Result);
    }


    /**
     * 在 Activity 的 onPause 中被调用
     */
    public void onPause() {
        cancleNativeAdTask();
    }

    /**
     * 在 Activity 的 onResume 中被调用
     */
    public void onResume() {
        // When inactive on resume, an ad shows at once after screen-off, otherwise only if at
        // least 60 s passed since onStop. For example, returning after 45 s just marks the app
        // active, while returning after 90 s launches an ad and leaves isActive false until
        // onActivityResult.
        if (!isActive) {
            long now = System.currentTimeMillis();
            touchTime = now;
            if (isSCREENOFF) {
                isSCREENOFF = false;
                // 显示原生广告
                if (!isNativeAdShow)
                {
                    isNativeAdShow = true;
                    showNativeAd();
                }
            }
            else {
                if (now - prevTime >= 60 * 1000) {
                    // 显示原生广告
                    if (!isNativeAdShow) {
                        isNativeAdShow = true;
                        showNativeAd();
                    }
                } else
                    isActive = true;
            }
        }
        checkShowNativeAd();
    }

    public void onStop() {
        // Marks the app inactive only when no process of this package is in the foreground, so
        // moving between its own activities does not count as leaving.
        if (isActive && !isAppOnForeground())
        {
            isActive = false;
            prevTime = System.currentTimeMillis();
        }
    }

    public void destroy() {
        if (null != mContext && mReceiver != null) mContext.unregisterReceiver(mReceiver);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NativeAd_Result)
        {
            // The ad activity's return, whatever its result code, clears the guard so a later ad
            // can show.
            isActive = true;
            isNativeAdShow = false;
        }
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager)  mContext.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = mContext.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;


        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }

    public void showExitDialog()
    {
        // Posted to the main looper so the dialog is built and shown on the UI thread whatever
        // thread calls this.
        if (mHandler == null)
            mHandler = new Handler(mContext.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                // The dialog is built once and reused, so later calls just show it again.
                if (dialog == null) {
                    dialog = new NativeAdExitDialog(mContext);
                    dialog.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Activity)mContext).finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);

                        }
                    });
                    dialog.setCancelOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.hide();
                        }
                    });
                }
                dialog.show();
            }
        };
        mHandler.post(r);
    }
}
