package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class FGBannerShower {

	/**
	 * Parent the banner is attached to. If it is null, show() makes the shared banner visible but
	 * never attaches it.
	 */
	static RelativeLayout sAdParentLayout = null;

	public static RelativeLayout getAdParentLayout() {
		return sAdParentLayout;
	}

	public static void setAdParentLayout(RelativeLayout adParentLayoutRef) {
		sAdParentLayout = adParentLayoutRef;
	}

	public static boolean hasInstance() {
		return FGBannerView.getInstanceRef() != null;
	}

	/**
	 * Checks without creating the banner, unlike show and hide.
	 */
	public static boolean isVisible() {
		boolean visible = false;
		if (hasInstance()) {
			FGBannerView banner = FGBannerView.getInstanceRef();
			if (banner.getVisibility() == View.VISIBLE) {
				visible = true;
			}
		}
		return visible;
	}

	/**
	 * Make it visible in the layout.
	 * 
	 */
	public static void show() {
		// Touches views, so the work is posted to the main activity's UI thread; the change
		// happens later, not on return.
		MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity act = MeltenoGameShow.getMainActivity();
				FGBannerView banner = FGBannerView.getInstance(act);
				banner.setVisibility(View.VISIBLE);
				// Attaches only once; a second show() finds a parent and only changes visibility.
				if (banner.getParent() == null && sAdParentLayout != null) {
					// hide(true) cleared the click listener, so it is set again with the view.
					banner.setOnInstallListener(new View.OnClickListener() {
						public void onClick(View v) {
							MeltenoGameShow.setBannerIsClicked();
						}
					});
					sAdParentLayout.addView(banner);
				}
			}
		});
	}

	/**
	 * Make it invisible.
	 * 
	 * @param cleanup
	 *            If true then it will be removed from the layout.
	 */
	public static void hide(final boolean cleanup) {
		MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity act = MeltenoGameShow.getMainActivity();
				// getInstance creates the banner if it is absent, so hide can build an unattached
				// one.
				FGBannerView banner = FGBannerView.getInstance(act);

				banner.setVisibility(View.GONE);

				if (cleanup) {
					// After cleanup the click listener is gone until a later show() re-attaches the
					// view and sets it again.
					banner.setOnClickListener(null);
					if (sAdParentLayout != null) {
						sAdParentLayout.removeView(banner);
					}
				}
			}
		});
	}

	/**
	 * Set banner position.
	 * 
	 * @param isTop
	 *            If true layouts banner on top of the device, otherwise at the
	 *            bottom.
	 * @param hAlign
	 *            Left: 0, Center: 1, Right: 2 horizontally.
	 */
	public static void setPos(final boolean isTop, final int hAlign) {
		// Values are captured as finals because the layout update runs later on the UI thread.
		MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity act = MeltenoGameShow.getMainActivity();
				FGBannerView banner = FGBannerView.getInstance(act);
				banner.setPosition(isTop, hAlign);
			}
		});

	}

	/**
	 * FGAppBannerItem.java
	 * 
	 * @param appPackage
	 *            App package
	 * @param imageURL
	 *            Download image from this url
	 * @param storeURL
	 *            Store URL of the App
	 * @param tag
	 *            Bigger that 0
	 * @param localImagePath
	 *            Local image contents include path.
	 */
	public static void setItem(final String appPackage, final String imageURL,
			final String storeURL, final int tag, final String localImagePath,
			final String name, final String button) {
		// The item is built on the UI thread, so the banner sees it only after this runnable runs.
		MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FGAppBannerItem item = new FGAppBannerItem();
				item.appPackage = appPackage;
				item.imageURL = imageURL;
				item.storeURL = storeURL;
				item.tag = tag;
				item.localImagePath = localImagePath;
				item.name = name;
				item.button = button;

				Activity act = MeltenoGameShow.getMainActivity();
				FGBannerView banner = FGBannerView.getInstance(act);
				banner.setItem(item);
			}
		});

	}

	static public native void onClick(String appPackage, String imageURL,
			String storeURL, int tag, String name, String button);

	public static void onClick(FGAppBannerItem item) {
		onClick(item.appPackage, item.imageURL, item.storeURL, item.tag,
				item.name, item.button);
	}

}
