/*
 * Builds a native promotion item from a JSON string and checks whether it can be shown or
 * reported. getItem fetches the string from MeltenoGameShow and hands it to buildItem. isEmpty
 * decides whether there is anything to display, and isValid decides whether the tag and store data
 * allow reporting.
 */
package com.lanvavo.diguogameshow;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FGAppNativeItem {

	// product related.
	public String appPackage;
	public String storeURL;
	public int tag;
	public String localImagePath;
	public String name;
	public String description;
	public String button;
	public String imageURL;

	public FGAppNativeItem() {
		tag = 0;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(storeURL)
				|| TextUtils.isEmpty(localImagePath);
	}

	public boolean isValid() {
		return tag > 0 && !TextUtils.isEmpty(appPackage)
				&& !TextUtils.isEmpty(storeURL);
	}

	public static FGAppNativeItem buildItem(String jsonstr) {
		// Strings of two characters or fewer, such as "{}", are rejected before parsing.
		if (jsonstr != null && jsonstr.length() > 2) {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				FGAppNativeItem item = new FGAppNativeItem();
				// getInt and getString throw JSONException when a key is absent, so one missing
				// key makes the whole build return null.
				item.tag = jsonObject.getInt("c_tag");
				item.localImagePath = jsonObject.getString("c_native_img_url");
				item.appPackage = jsonObject.getString("package");
				item.imageURL = jsonObject.getString("native_img_url");
				item.storeURL = jsonObject.getString("store_url");
				item.name = jsonObject.getString("name");
				item.button = jsonObject.getString("button");
				item.description = jsonObject.getString("native_desc");
				return item;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static FGAppNativeItem getItem() {
		String jsonstr = MeltenoGameShow.getNativeItem();
		return buildItem(jsonstr);
	}

}
