package com.ixnotia.admediation.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded native ad: its content, drawn with the registered renderer. Each network's ad extends
 * it and tracks the prepared view for the impression and clicks.
 */
public abstract class DGAdNativeAd {
    /**
     * Each callback is given the ad itself, so one listener can serve several ads.
     */
    public interface NativeEventListener {
        void onImpression(DGAdNativeAd nativeAd);
        void onClick(DGAdNativeAd nativeAd);
    }

    private final String mTitle;
    private final String mText;
    private final String mCallToAction;
    private final Bitmap mIconImage;
    private final Bitmap mMainImage;
    /**
     * The platform id and token stay null until they are set.
     */
    private String mPlatformId = null;
    private String mToken = null;
    private NativeEventListener mListener = null;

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

    /**
     * This uses the renderer from the registry. registerAdRenderer must have run first, or
     * getRenderer returns null and this call throws NullPointerException.
     */
    public View createAdView(Context context, ViewGroup parent) {
        return DGAdNativeRendererRegistry.getInstance().getRenderer().createAdView(context, parent);
    }

    public void renderAdView(View view) {
        DGAdNativeRendererRegistry.getInstance().getRenderer().renderAdView(view, this);
    }

    /**
     * Hands the ad view to the network's ad, which reports its showing as the impression and taps
     * as clicks through notifyImpression and notifyClick.
     */
    public abstract void prepare(View view);

    /**
     * With no listener set, including after destroy, this does nothing.
     */
    protected void notifyImpression() {
        if (mListener != null) {
            mListener.onImpression(this);
        }
    }

    protected void notifyClick() {
        if (mListener != null) {
            mListener.onClick(this);
        }
    }

    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Only the listener is dropped, so later impressions and clicks go unreported.
     */
    public void destroy() {
        mListener = null;
    }
}
