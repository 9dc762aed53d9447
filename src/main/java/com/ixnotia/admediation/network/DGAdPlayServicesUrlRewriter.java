/*
 * Volley HurlStack URL rewriter that returns each URL unchanged.
 */
package com.ixnotia.admediation.network;

import com.mopub.volley.toolbox.HurlStack;

public class DGAdPlayServicesUrlRewriter implements HurlStack.UrlRewriter {
    @Override
    public String rewriteUrl(String url) {
        return url;
    }
}
