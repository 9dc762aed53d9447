/*
 * Lazily creates a single banner view: a 320 by 50 dp RelativeLayout inflated from a layout
 * resource and filled from a banner item. getInstance creates it hidden on first call. setItem
 * toggles content visibility and clickability through setNoContent, and setPosition swaps the
 * alignment rules. mHasData is shared state: setNoContent writes it, and setOnInstallListener and
 * setShowBackground read it, so whether the view is clickable depends on whether a non-empty item
 * has been set.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FGBannerView extends RelativeLayout {

	/**
	 * Singleton shared by getInstance and getInstanceRef; both are synchronized on the class.
	 */
	private static FGBannerView mInstance = null;

	/**
	 * Defaults are bottom and right, matching what setPosition picks for isTop false and hAlign 2.
	 */
	private int mLayoutV = RelativeLayout.ALIGN_PARENT_BOTTOM;
	private int mLayoutH = RelativeLayout.ALIGN_PARENT_RIGHT;

	private Context mContext = null;

	private RelativeLayout mBannerLayout = null;

	protected boolean mHasData = false;

	protected boolean mShowBackground = true;

	private TextView mTitle;
	private TextView mContent;
	private ImageView mIcon;
	private Button mInstall;

	private LinearLayout mBgLayout;

	protected FGAppBannerItem mItem = null;

	public FGBannerView(Context context) {
		super(context);
		inflateBanner(context);
	}

	public static synchronized FGBannerView getInstanceRef() {
		return mInstance;
	}

	public static synchronized FGBannerView getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FGBannerView(context);
			// A new instance starts INVISIBLE, so nothing shows until a caller sets its
			// visibility.
			mInstance.setVisibility(View.INVISIBLE);
		}
		return mInstance;
	}

	public void setPosition(boolean isTop, int hAlign) {

		// Any hAlign other than 0 or 1 falls back to right. Centring in the parent only centres
		// horizontally here, since the top or bottom rule fixes the vertical place.
		int layoutV = isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;

		int layoutH = RelativeLayout.ALIGN_PARENT_RIGHT;
		if (0 == hAlign) {
			layoutH = RelativeLayout.ALIGN_PARENT_LEFT;
		} else if (1 == hAlign) {
			layoutH = RelativeLayout.CENTER_IN_PARENT;
		}

		// Returning early when neither rule changed avoids rebuilding and reapplying layout
		// params.
		if (mLayoutV == layoutV && mLayoutH == layoutH) {
			return;
		}

		mLayoutV = layoutV;
		mLayoutH = layoutH;

		RelativeLayout.LayoutParams params = getBannerLayoutParams();
		setLayoutParams(params);
	}

	protected LayoutParams getBannerLayoutParams() {
		// Converts dp to pixels: at density 2.0, 320 dp gives 640 px and 50 dp gives 100 px, and
		// the int cast drops any fraction.
		int w = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				320.0f, mContext.getResources()
						.getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				50.0f, mContext.getResources()
						.getDisplayMetrics());
		LayoutParams params = new LayoutParams(w, h);
		// The vertical rule is added without an anchor, which acts like TRUE for these
		// parent-relative rules.
		params.addRule(mLayoutV);
		params.addRule(mLayoutH, RelativeLayout.TRUE);
		return params;
	}

	private void inflateBanner(Context context) {
		this.mContext = context;
		// Inflation and the view lookups happen only once; the lookups depend on the ids in that
		// layout resource.
		if (mBannerLayout == null) {
			mBannerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.banner, null);
			addView(mBannerLayout);
			mTitle = mBannerLayout.findViewById(R.id.title);
			mContent = mBannerLayout.findViewById(R.id.content);
			mIcon = mBannerLayout.findViewById(R.id.icon);
			mInstall = mBannerLayout.findViewById(R.id.install);
			mBgLayout = mBannerLayout.findViewById(R.id.bg);
			
			// The install button is made unclickable so it does not consume taps, leaving them to
			// the banner view's own click listener.
			mInstall.setClickable(false);

		}

		// Starts with no content, so the content views are hidden and the banner is not clickable
		// until setItem supplies a non-empty item.
		setNoContent(true);
		setLayoutParams(getBannerLayoutParams());

		setOnInstallListener(new OnClickListener() {
			public void onClick(View v) {
				MeltenoGameShow.setBannerIsClicked();
			}
		});
	}

	public FGAppBannerItem getItem() {
		return mItem;
	}

	public void setItem(FGAppBannerItem item) {
		this.mItem = item;
		// An item missing its package, store URL or local image path keeps the content hidden,
		// although its texts are still set below.
		setNoContent(mItem.isEmpty());

		mTitle.setText(mItem.name);
		// The content line also shows the item name; the banner item has no description field.
		mContent.setText(mItem.name);
		mInstall.setText(mItem.button);

		if (mItem.localImagePath != null
				&& !TextUtils.isEmpty(mItem.localImagePath)) {
			Bitmap bmp = BitmapFactory.decodeFile(mItem.localImagePath);
			// decodeFile returns null for a missing or undecodable file; the previous icon then
			// stays.
			if (bmp != null) {
				setAppIconBitmap(bmp);
			} else {
				Log.e("fungame", "FGBannerView:Bitmap failed!");
			}
		}
	}

	public void setAppIconBitmap(Bitmap iconBitmap) {
		mIcon.setImageBitmap(iconBitmap);
		
	}

	public void setShowBackground(boolean showBackground) {
		mShowBackground = showBackground;
		if (mShowBackground) {
			mBgLayout.setVisibility(View.VISIBLE);

		} else {
			// With the background turned off, the background follows whether data is present.
			mBgLayout.setVisibility(mHasData ? View.VISIBLE : View.INVISIBLE);
			
		}
	}

	public void setOnInstallListener(OnClickListener listener) {
		// Clickability is taken from mHasData at call time, after setOnClickListener, which
		// itself makes the view clickable.
		setOnClickListener(listener);

		setClickable(mHasData);
	}

	private void setNoContent(boolean no) {
		mHasData = !no;
		setClickable(mHasData);
		int visibility = mHasData ? View.VISIBLE : View.INVISIBLE;

		mIcon.setVisibility(visibility);

		mTitle.setVisibility(visibility);
		mContent.setVisibility(visibility);

		mInstall.setVisibility(visibility);

		// Turning off the background only matters when there is no data; with data everything is
		// visible anyway.
		if (mShowBackground) {
			mBgLayout.setVisibility(View.VISIBLE);
		} else {
			mBgLayout.setVisibility(visibility);
		}

	}

}
