// Stand-in for MoPub's bundled Volley queue (com.mopub.volley.RequestQueue): Google's Volley
// RequestQueue, so an ImageLoader can run on it.
package com.mopub.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {
    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
