// Stand-in for MoPub's bundled Volley image loader (com.mopub.volley.toolbox.ImageLoader): Google's
// Volley ImageLoader on the given queue fetches, decodes, fits to the maximum size and caches.
package com.mopub.volley.toolbox;

import com.mopub.volley.RequestQueue;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
