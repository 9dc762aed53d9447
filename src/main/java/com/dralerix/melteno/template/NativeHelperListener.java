package com.dralerix.melteno.template;

import com.ixnotia.admediation.DGAdNativeHelperListener;
import com.lanvavo.diguogameshow.FGNativeHelperListener;

/**
 * Told when a native ad of either source is closed, and when the exit dialog closes (isCancel:
 * the "no" button or the toggle; false: the "yes" button).
 */
public interface NativeHelperListener extends FGNativeHelperListener, DGAdNativeHelperListener {
    /**
     * One interface covers both ad sources, so a single object hears every close.
     */
    void onCloseExit(boolean isCancel);
}
