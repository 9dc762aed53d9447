package com.ixnotia.admediation.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The library's one Volley request queue, made with the first context given.
 */
public class DGAdNetwork {
    private static DGAdNetwork sInstance = null;
    private final RequestQueue mRequestQueue;

    private DGAdNetwork(Context context) {
        // Built by hand: Volley.newRequestQueue refers to Apache's HttpClient, which API 29+ lacks.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Started once here; requests added later run on the queue's own threads.
        mRequestQueue.start();
    }

    /**
     * Only the first call's context is used, and only for the cache directory.
     */
    public static synchronized DGAdNetwork getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DGAdNetwork(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
