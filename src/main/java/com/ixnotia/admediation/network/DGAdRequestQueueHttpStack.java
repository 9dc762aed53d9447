/*
 * Volley HurlStack that adds a fixed User-Agent header to every request. The optional URL rewriter
 * and SSL socket factory go straight to the base stack, and the shorter constructors pass null for
 * them.
 */
package com.ixnotia.admediation.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;
import com.mopub.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;

public class DGAdRequestQueueHttpStack extends HurlStack {
    @NonNull
    private final String mUserAgent;

    public DGAdRequestQueueHttpStack(@NonNull String userAgent) {
        this(userAgent, null);
    }

    public DGAdRequestQueueHttpStack(@NonNull String userAgent, @Nullable HurlStack.UrlRewriter urlRewriter) {
        this(userAgent, urlRewriter, null);
    }

    public DGAdRequestQueueHttpStack(@NonNull String userAgent, @Nullable HurlStack.UrlRewriter urlRewriter, @Nullable SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
        mUserAgent = userAgent;
    }

    @Override
    public HttpResponse performRequest(@NonNull Request<?> request, @Nullable Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // A null map is replaced with an empty TreeMap so the header can still be added.
        if (additionalHeaders == null) {
            additionalHeaders = new TreeMap<>();
        }
        // Put last, this replaces any User-Agent already in the caller's map, and it writes into
        // that map when one was given.
        additionalHeaders.put("User-Agent", mUserAgent);
        return super.performRequest(request, additionalHeaders);
    }
}
