/*
 * Receives the FGNativeAd that was just closed.
 */
package com.lanvavo.diguogameshow;

public interface FGNativeHelperListener {

	void onCloseNative(FGNativeAd nativeAd);
}
