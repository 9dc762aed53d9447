/*
 * Draws any DGAdNativeAd through a single DGAdViewBinder. Callers call createAdView once and then
 * renderAdView on the view it returns, and may render it again for another ad.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Inflates the binder's layout and fills its title, text, call to action and images from the ad.
 */
public class DGAdStaticNativeAdRenderer {
    private final DGAdViewBinder mViewBinder;

    public DGAdStaticNativeAdRenderer(DGAdViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies the layout params, and the caller adds
        // the view itself.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    /**
     * Null strings or bitmaps pass straight through, so the text shows as empty and the image is
     * cleared.
     */
    public void renderAdView(View view, DGAdNativeAd ad) {
        setText(view, mViewBinder.titleId, ad.getTitle());
        setText(view, mViewBinder.textId, ad.getText());
        setText(view, mViewBinder.callToActionId, ad.getCallToAction());
        setImage(view, mViewBinder.iconImageId, ad.getIconImage());
        setImage(view, mViewBinder.mainImageId, ad.getMainImage());
    }

    /**
     * If the layout has no view with this id, the part is skipped silently, so a binder may leave
     * parts out of its layout.
     */
    private static void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    private static void setImage(View view, int id, Bitmap image) {
        ImageView imageView = view.findViewById(id);
        if (imageView != null) {
            imageView.setImageBitmap(image);
        }
    }
}
