// Stand-in for Millennial's app info (com.millennialmedia.AppInfo): site id and mediator, chained setters.
package com.millennialmedia;

public class AppInfo {
    private String mSiteId;
    private String mMediator;

    public AppInfo setSiteId(String siteId) {
        mSiteId = siteId;
        return this;
    }

    public AppInfo setMediator(String mediator) {
        mMediator = mediator;
        return this;
    }
}
