package com.melteno.nativeadscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralerix.melteno.template.NativeHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tp.android.crazydentist2match3game.R;

/**
 * NativeAdApi's full-screen ad: the exit dialog's native ad (the mediation's when one is cached,
 * else the cross-promotion item) over the whole screen, and a close button that finishes it.
 */
public class NativeAdActivity extends Activity {
    private boolean mIsEcpm = false;
    private RelativeLayout mAdLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_ad_screen);
        // Read once and kept, so onDestroy closes the same ad this showed even if a mediation ad
        // is cached meanwhile.
        mIsEcpm = NativeHelper.hasNativeAdExitEcpm();
        mAdLayout = mIsEcpm ? NativeHelper.getNativeAdExit().getAdLayout() : NativeHelper.getFGNativeAdExit().getAdLayout();
        // The layout may still sit in the exit dialog. A view that already has a parent can't be
        // added again; Android throws IllegalStateException.
        DGAdUtils.removeView(mAdLayout);
        ((RelativeLayout) findViewById(R.id.native_ad)).addView(mAdLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mIsEcpm) {
            NativeHelper.getNativeAdExit().showNativeAd(false, NativeHelper.nativeXTheme, "");
        } else {
            NativeHelper.getFGNativeAdExit().showNativeAd(false, NativeHelper.nativeXTheme, "");
        }
        // Closing only finishes the activity. onDestroy then hands the layout back.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ad's layout is shared with the exit dialog: it leaves this screen with the activity,
        // closed as the exit dialog closes it.
        if (mIsEcpm) {
            NativeHelper.getNativeAdExit().hideNativeAd(true);
        } else {
            NativeHelper.getFGNativeAdExit().hideNativeAd(true);
        }
        DGAdUtils.removeView(mAdLayout);
        super.onDestroy();
    }
}
