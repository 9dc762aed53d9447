/*
 * Holds one banner promotion's fields. isEmpty reports a missing package, store URL or local image
 * path, while isValid needs a positive tag plus package and store URL.
 */
package com.lanvavo.diguogameshow;

import android.text.TextUtils;

public class FGAppBannerItem {
	public FGAppBannerItem() {
		tag = 0;
	}

	public String appPackage;
	public String imageURL;
	public String storeURL;
	public int tag;
	public String localImagePath;
	public String name;
	public String button;

	public boolean isEmpty() {
		return TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(storeURL)
				|| TextUtils.isEmpty(localImagePath);
	}

	public boolean isValid() {
		return tag > 0 && !TextUtils.isEmpty(appPackage)
				&& !TextUtils.isEmpty(storeURL);
	}
}
