// Stand-in for MoPub's bundled Volley HTTP stack (com.mopub.volley.toolbox.HurlStack): Google's
// Volley HurlStack (its UrlRewriter too) performs a GET of the request's URL and answers with an
// org.apache.http.HttpResponse.
package com.mopub.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class HurlStack extends com.android.volley.toolbox.HurlStack {
    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }

    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Every request goes out as a GET of its URL alone, while MoPub's stack sends the
        // request's own method and body.
        com.android.volley.Request<Void> get = new com.android.volley.Request<Void>(com.android.volley.Request.Method.GET, request.getUrl(), null) {
            @Override
            protected Response<Void> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            protected void deliverResponse(Void response) {
            }
        };
        try {
            return performRequest(get, additionalHeaders);
        } catch (com.android.volley.AuthFailureError e) {
            throw new IOException(e);
        }
    }
}
