/*
 * Two static slots, the main activity and the delegate, start out null. MainActivity sets them in
 * onCreate, and other classes read them through the getters. The banner calls are plain Java
 * handed to FGBannerShower. The other calls are JNI methods, so the native library has to be
 * loaded before they run, or they throw UnsatisfiedLinkError.
 */
package com.lanvavo.diguogameshow;

import android.app.Activity;

/**
 * Java face of the native cross-promotion engine: it holds the main activity and the delegate,
 * forwards the banner to FGBannerShower, and asks the engine for the rest.
 */
public class MeltenoGameShow {

	/**
	 * Null until setMainActivity runs. This static reference outlives any single call.
	 */
	private static Activity sMainActivity = null;
	private static MeltenoGameShowDelegate sDelegate = null;

	public static Activity getMainActivity() {
		return sMainActivity;
	}

	public static void setMainActivity(Activity activity) {
		sMainActivity = activity;
	}

	public static MeltenoGameShowDelegate getDelegate() {
		return sDelegate;
	}

	public static void setDelegate(MeltenoGameShowDelegate delegate) {
		sDelegate = delegate;
	}

	public static void setBannerPos(boolean isTop, int hAlign) {
		FGBannerShower.setPos(isTop, hAlign);
	}

	public static void showBanner(String token) {
		FGBannerShower.show();
	}

	public static void hideBanner() {
		FGBannerShower.hide(false);
	}

	public static void setBannerIsClicked() {
		FGBannerView banner = FGBannerView.getInstanceRef();
		// A click is reported only when a banner view exists and holds a valid item. Otherwise the
		// call does nothing.
		if (banner != null && banner.getItem() != null && banner.getItem().isValid()) {
			FGBannerShower.onClick(banner.getItem());
		}
	}

	public static native boolean hasInterstitial();

	public static native void showInterstitial(String token);

	public static native boolean hasNative();

	public static native String getNativeItem();

	public static native void setNativeIsPresented(int tag, String appPackage,
			String storeURL, String token);

	public static native void setNativeIsClicked(int tag, String appPackage,
			String storeURL, String token);

	public static native void setAlertIsPresented();

	public static native void setAlertIsClicked();
}
