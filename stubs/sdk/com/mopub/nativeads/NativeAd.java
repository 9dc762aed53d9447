// Stand-in for MoPub's loaded native ad (com.mopub.nativeads.NativeAd): a plain ad (title, text,
// call to action, a solid image); a prepared view reports its impression once it is attached and
// shown, and a click when it or one of its clickable parts is tapped.
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private final Bitmap mMainImage = Bitmap.createBitmap(120, 63, Bitmap.Config.ARGB_8888);
    private MoPubNativeEventListener mListener;
    private boolean mImpressionRecorded = false;

    NativeAd() {
        mMainImage.eraseColor(Color.rgb(0xe6, 0x19, 0x4b));
    }

    public String getTitle() {
        return "MoPub stand-in ad";
    }

    public String getText() {
        return "A plain native ad from the MoPub stand-in.";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public Bitmap getMainImage() {
        return mMainImage;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    public void prepare(final View view) {
        setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(view);
                }
            }
        });
        // Runs once the view is attached to a window.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Checked once here, so a view hidden then never reports; MoPub keeps tracking
                // visibility.
                if (!mImpressionRecorded && view.isShown() && mListener != null) {
                    mImpressionRecorded = true;
                    mListener.onImpression(view);
                }
            }
        });
    }

    private static void setClickListener(View view, View.OnClickListener listener) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).isClickable() || group.getChildAt(i) instanceof ViewGroup) {
                    setClickListener(group.getChildAt(i), listener);
                }
            }
        }
        view.setOnClickListener(listener);
    }

    public void destroy() {
        mListener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
