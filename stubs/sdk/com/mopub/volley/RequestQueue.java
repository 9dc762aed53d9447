// Stand-in for MoPub's bundled Volley queue (com.mopub.volley.RequestQueue): performs each request
// through its stack on a worker thread and delivers the result or error on the main looper.
package com.mopub.volley;

import android.os.Handler;
import android.os.Looper;

import com.mopub.volley.toolbox.HurlStack;

import java.io.IOException;

public class RequestQueue {
    private final HurlStack mStack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(HurlStack stack) {
        mStack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.parseResponse(mStack.performRequest(request, null));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(result);
                        }
                    });
                } catch (IOException | VolleyError e) {
                    final VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        }, "volley-request");
        worker.setDaemon(true);
        worker.start();
        return request;
    }
}
