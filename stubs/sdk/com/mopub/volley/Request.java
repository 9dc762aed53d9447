// Stand-in for MoPub's bundled Volley request (com.mopub.volley.Request): a GET of a URL with its
// own headers. RequestQueue parses the response on its worker thread and delivers on the main looper.
package com.mopub.volley;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class Request<T> {
    private final String mUrl;

    public Request(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Runs on the worker thread. */
    protected T parseResponse(HttpResponse response) throws IOException {
        return null;
    }

    /** Runs on the main looper. */
    protected void deliverResponse(T response) {
    }

    /** Runs on the main looper. */
    protected void deliverError(VolleyError error) {
    }
}
