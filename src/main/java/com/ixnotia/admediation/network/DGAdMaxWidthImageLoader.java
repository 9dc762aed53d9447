/*
 * Volley image loader that caps the width of images fetched through the two-argument get at the
 * screen's shorter side.
 */
package com.ixnotia.admediation.network;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.ImageLoader;

public  class DGAdMaxWidthImageLoader extends ImageLoader {

    private final int mMaxImageWidth;

    public DGAdMaxWidthImageLoader(final RequestQueue queue, Context context, ImageCache imageCache) {
        super(queue, imageCache);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Using the smaller dimension keeps the cap the same across rotations: a 1080x1920 display
        // caps at 1080 in both orientations.
        mMaxImageWidth = Math.min(point.x, point.y);
    }

    @Override
    public ImageContainer get(final String requestUrl, final ImageListener listener) {
        return super.get(requestUrl, listener, mMaxImageWidth, 0);
    }
}
