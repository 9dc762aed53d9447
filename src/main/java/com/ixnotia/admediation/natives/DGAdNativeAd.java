package com.ixnotia.admediation.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded native ad: its content, drawn with the registered renderer. Once its view is prepared,
 * the view's first showing is reported as the impression, and clicks on it or its call to action
 * as clicks.
 */
public class DGAdNativeAd {
    public interface NativeEventListener {
        void onImpression(DGAdNativeAd nativeAd);
        void onClick(DGAdNativeAd nativeAd);
    }

    private final String mTitle;
    private final String mText;
    private final String mCallToAction;
    private final Bitmap mIconImage;
    private final Bitmap mMainImage;
    private String mPlatformId = null;
    private String mToken = null;
    private NativeEventListener mListener = null;
    private boolean mImpressed = false;

    public DGAdNativeAd(String title, String text, String callToAction, Bitmap iconImage, Bitmap mainImage) {
        mTitle = title;
        mText = text;
        mCallToAction = callToAction;
        mIconImage = iconImage;
        mMainImage = mainImage;
    }

    public String getTitle() { return mTitle; }
    public String getText() { return mText; }
    public String getCallToAction() { return mCallToAction; }
    public Bitmap getIconImage() { return mIconImage; }
    public Bitmap getMainImage() { return mMainImage; }

    public String getPlatformId() { return mPlatformId; }
    public void setPlatformId(String platformId) { mPlatformId = platformId; }
    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }

    public void setNativeEventListener(NativeEventListener listener) {
        mListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return DGAdNativeRendererRegistry.getInstance().getRenderer().createAdView(context, parent);
    }

    public void renderAdView(View view) {
        DGAdNativeRendererRegistry.getInstance().getRenderer().renderAdView(view, this);
    }

    public void prepare(View view) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(DGAdNativeAd.this);
                }
            }
        };
        view.setOnClickListener(click);
        View callToAction = view.findViewById(DGAdNativeRendererRegistry.getInstance().getRenderer().getCallToActionId());
        if (callToAction != null) {
            callToAction.setOnClickListener(click);
        }
        // Runs once the view is attached to the window.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!mImpressed && mListener != null) {
                    mImpressed = true;
                    mListener.onImpression(DGAdNativeAd.this);
                }
            }
        });
    }

    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public void destroy() {
        mListener = null;
    }
}
