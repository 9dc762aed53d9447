package com.ixnotia.admediation;

/**
 * Told when the close button of a DGAdNativeHelper.NativeAd is pressed.
 */
public interface DGAdNativeHelperListener {
    /**
     * ad is the one whose close button was pressed.
     */
    void onCloseNative(DGAdNativeHelper.NativeAd ad);
}
