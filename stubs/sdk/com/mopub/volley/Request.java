// Stand-in for MoPub's bundled Volley request (com.mopub.volley.Request): the URL a stack fetches.
package com.mopub.volley;

public class Request<T> {
    private final String mUrl;

    public Request(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
