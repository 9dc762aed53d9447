// Stand-in for Millennial's app info (com.millennialmedia.AppInfo): chained setters.
package com.millennialmedia;

public class AppInfo {
    /**
     * Both setters drop their value here. The real AppInfo keeps them.
     */
    public AppInfo setSiteId(String siteId) {
        return this;
    }

    public AppInfo setMediator(String mediator) {
        return this;
    }
}
