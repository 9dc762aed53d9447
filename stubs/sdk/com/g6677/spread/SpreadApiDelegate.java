// Stand-in for the spread SDK's SpreadApiDelegate: what SpreadApi reports; making one registers it with SpreadApi.
package com.g6677.spread;

public abstract class SpreadApiDelegate {

    protected SpreadApiDelegate() {
        SpreadApi.getInstance().delegate = this;
    }

    public abstract void normalAlertIsPresented();

    public abstract void normalAlertIsClicked();

    public abstract void normalBannerIsPresented();

    public abstract void normalBannerIsClicked();
}
