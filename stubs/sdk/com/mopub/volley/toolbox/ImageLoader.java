// Stand-in for MoPub's bundled Volley image loader (com.mopub.volley.toolbox.ImageLoader): fetches
// an image through the queue, decodes it, scales it down to fit the given maximum size (0: no
// bound) and caches it; the listener hears on the main looper.
package com.mopub.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.VolleyError;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class ImageLoader {
    private final RequestQueue mQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mQueue = queue;
        mCache = imageCache;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(final String requestUrl, final ImageListener listener, final int maxWidth, final int maxHeight) {
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = mCache.getBitmap(cacheKey);
        final ImageContainer container = new ImageContainer(cached, requestUrl);
        if (cached != null) {
            listener.onResponse(container, true);
            return container;
        }
        mQueue.add(new Request<Bitmap>(requestUrl) {
            @Override
            protected Bitmap parseResponse(HttpResponse response) throws IOException {
                int code = response.getStatusLine().getStatusCode();
                if (code != 200 || response.getEntity() == null) {
                    throw new IOException("HTTP " + code + " for " + requestUrl);
                }
                byte[] data = EntityUtils.toByteArray(response.getEntity());
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + requestUrl);
                }
                return scaleToFit(bitmap, maxWidth, maxHeight);
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                mCache.putBitmap(cacheKey, bitmap);
                container.mBitmap = bitmap;
                listener.onResponse(container, false);
            }

            @Override
            protected void deliverError(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        return container;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = (float) maxWidth / bitmap.getWidth();
        }
        if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
            scale = (float) maxHeight / bitmap.getHeight();
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public class ImageContainer {
        private Bitmap mBitmap;
        private final String mRequestUrl;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }
}
