/*
 * Builds and drives one native ad box: a transparent outer RelativeLayout holding an inner layout
 * with the inflated ad view and, when closing is enabled, a top bar with a close button. The
 * constructor inflates the ad view and installs a listener that reports clicks on valid items.
 * showNativeAd either shows the current item again or fetches a new one through
 * FGAppNativeItem.getItem, then reports the presentation with the token. hideNativeAd hides the
 * box, reports it and can tear it down. Geometry changes from setRect or setEnableClose are
 * batched through setNeedsLayout, which posts a single updateLayout to the constructor's Handler.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FGNativeAd {

	public FGNativeAd(final Context context, boolean managedByFungame) {
		super();
		mContext = context;
		mManaged = managedByFungame;
		// new Handler() binds to the current thread's Looper, so the constructor needs a thread
		// that has one; posted layout updates run on that thread.
		mHandle = new Handler();
		inflateNative(context);
	}

	public FGNativeAd(final Context context) {
		this(context, true);
	}

	/**
	 * SPACE_X is taken off the smaller screen side to size the default square; the margins pad the
	 * inner native layout on every side.
	 */
	final int SPACE_X = 10;
	final int MARGIN_X = 5;
	final int MARGIN_Y = 5;

	protected Context mContext = null;
	protected FGAppNativeItem mItem = null;
	protected boolean mManaged = true;
	protected boolean mEnableClose = false; // default to false.

	// View.
	protected boolean mNeedsLayout = false;

	protected View mAdView = null;

	protected TextView mAdViewTitle = null;
	protected TextView mAdViewContent = null;
	protected Button mAdViewButton = null;
	protected ImageView mAdViewMainImage = null;

	protected ImageButton mCloseBt = null;
	protected RelativeLayout mCloseLayout = null;

	protected View.OnClickListener mCloseListener = null;

	/**
	 * Holds the outer box size; updateLayout reads its width and height to size the inner layout
	 * when the close bar is shown.
	 */
	protected RelativeLayout.LayoutParams mAdParams = null;
	protected RelativeLayout mAdLayout = null;
	protected RelativeLayout mNativeLayout = null;

	/**
	 * Starts empty, and setToken maps null to empty, so getToken never returns null.
	 */
	protected String mToken = "";

	// Getter, setter.
	public boolean isManaged() {
		return mManaged;
	}

	public boolean isEmpty() {
		return mItem == null || mItem.isEmpty();
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public boolean isVisible() {
		// isVisible and setVisibility act on the outer layout and create it on first use.
		return getAdLayout().getVisibility() == View.VISIBLE;
	}

	public boolean isVisibleInParent() {
		View parent = (View) getAdLayout().getParent();
		// Checks the visibility of the container holding the box, not the box itself; returns
		// false while the box is detached.
		return parent != null && parent.getVisibility() == View.VISIBLE;
	}

	public void setVisibility(int visibility) {
		getAdLayout().setVisibility(visibility);
	}

	public void cleanup() {
		// Clearing the item makes isEmpty true, so a later resume logs an error instead of showing
		// anything.
		mItem = null;

		setOnCloseListener(null);
		// Replaces the click-reporting listener from the constructor, so clicks are no longer
		// reported until a new listener is set.
		setOnInstallListener(null);

		FGHelper.removeView(getAdLayout());
	}

	// Actions
	public void setEnableClose(boolean enabled) {
		// Only an actual change schedules a relayout.
		if (mEnableClose != enabled) {
			mEnableClose = enabled;
			setNeedsLayout();
		}
	}

	public void setOnCloseListener(View.OnClickListener listener) {
		mCloseListener = listener;
		
		// If the close button does not exist yet, getCloseLayout applies the stored listener when
		// it creates the button.
		if (mCloseBt != null) {
			mCloseBt.setOnClickListener(mCloseListener);
		}
	}

	public void setOnInstallListener(View.OnClickListener listener) {
		// mAdView is created in the constructor through inflateNative before this is first called.
		mAdView.setClickable(true);

		mAdView.setOnClickListener(listener);
	}

	public FGAppNativeItem getItem() {
		return mItem;
	}

	public void setItem(FGAppNativeItem item) {
		this.mItem = item;

		// A null item throws here because its fields are read directly.
		mAdViewTitle.setText(item.name);
		mAdViewButton.setText(item.button);
		mAdViewContent.setText(item.description);

		// Change the image.
		if (mItem.localImagePath != null
				&& !TextUtils.isEmpty(mItem.localImagePath)) {
			Bitmap bmp = BitmapFactory.decodeFile(mItem.localImagePath);
			// If decoding fails, the previous image stays.
			if (bmp != null) {
				mAdViewMainImage.setImageBitmap(bmp);
			}
		}
	}

	public RelativeLayout getAdLayout() {
		if (mAdLayout == null) {
			// The outer layout is created lazily, INVISIBLE and transparent; params from an
			// earlier setRect take priority over the default centred square.
			mAdLayout = new RelativeLayout(mContext);
			mAdLayout.setVisibility(View.INVISIBLE);
			mAdLayout.setBackgroundColor(Color.TRANSPARENT);

			if (mAdParams == null) {
				mAdParams = getAdLayoutParams();
			}
			mAdLayout.setLayoutParams(mAdParams);
		}
		return mAdLayout;
	}

	/**
	 * Places the ad box; when the flag is set, y is measured from the bottom
	 * of the ad parent.
	 */
	public void setRect(float x, float y, float w, float h, boolean unity) {
		// The float geometry is truncated to ints; for example, x 12.7 gives a left margin of 12.
		mAdParams = new RelativeLayout.LayoutParams((int) w, (int) h);
		mAdParams.leftMargin = (int) x;
		// With the flag set, y counts up from the bottom: a parent height of 1920 and y of 600
		// give a topMargin of 1320.
		if (unity) {
			Point size = FGNativeHelper.getAdParentSize();
			mAdParams.topMargin = size.y - (int) y;
		} else {
			mAdParams.topMargin = (int) y;
		}
		// Replaces any earlier params, including the default from getAdLayoutParams.
		getAdLayout().setLayoutParams(mAdParams);

		// The inner layout's size depends on mAdParams, so a relayout is queued.
		setNeedsLayout();
	}

	/**
	 * Set theme for the box. The theme name is currently ignored and the
	 * background is set to white.
	 */
	public void setTheme(String theme) {
		getAdLayout().setBackgroundColor(Color.WHITE);
	}

	/**
	 * Show, or resume native ad.
	 * 
	 * @param resume
	 *            Shows the current item again instead of fetching a new one.
	 * @param theme
	 *            Passed to setTheme.
	 * @param token
	 *            Token reported with the presentation.
	 */
	public void showNativeAd(boolean resume, String theme, String token) {
		setTheme(theme);

		setToken(token);
		// Resume shows the current item again without fetching a new one; both branches report a
		// presentation only for a valid item.
		if (resume) {
			if (!isEmpty()) {
				setVisibility(View.VISIBLE);

				FGAppNativeItem item = getItem();
				if (item.isValid()) {
					MeltenoGameShow.setNativeIsPresented(item.tag,
							item.appPackage, item.storeURL, getToken());
				}

			} else {
				Log.e("fungame", "Try to resume an empty naitve ad!");
			}
		} else {
			FGAppNativeItem item = FGAppNativeItem.getItem();
			// A missing item, or one with empty display data, is only logged, and the box keeps
			// its previous state.
			if (item != null && !item.isEmpty()) {
				setItem(item);
				setVisibility(View.VISIBLE);

				if (item.isValid()) {
					MeltenoGameShow.setNativeIsPresented(item.tag,
							item.appPackage, item.storeURL, getToken());
				}
			} else {
				Log.e("fungame", "No Native item!");
			}
		}
	}

	/**
	 * Hide the native ad box.
	 * 
	 * @param cleanup
	 *            Remove it from the layout.
	 */
	public void hideNativeAd(boolean cleanup) {
		// Without cleanup the box becomes INVISIBLE and keeps its item, so a later showNativeAd
		// with resume can bring it back.
		setVisibility(cleanup ? View.GONE : View.INVISIBLE);

		// The hide is reported with the current token before cleanup; cleanup leaves the token
		// unchanged.
		MeltenoGameShowResponder.didHideNative(getToken());

		if (cleanup) {
			cleanup();
		}
	}

	protected RelativeLayout getNativeLayout() {
		if (mNativeLayout == null) {

			mNativeLayout = new RelativeLayout(mContext);
			mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
			// Full size, minus the dp margins on each side.
			RelativeLayout.LayoutParams param = getNativeAdLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mNativeLayout.setLayoutParams(param);

			// Added to the outer layout on first call; because the constructor reaches this
			// through inflateNative, it is added before any close layout.
			getAdLayout().addView(mNativeLayout);
		}
		return mNativeLayout;
	}

	protected RelativeLayout getCloseLayout() {
		if (mCloseLayout == null) {

			mCloseLayout = new RelativeLayout(mContext);
			mCloseLayout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The close bar sits at the top of the outer box, with its button at the top right.
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mCloseLayout.setLayoutParams(param);

			// Add the button.

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mCloseBt = new ImageButton(mContext);
			mCloseBt.setLayoutParams(params);
			mCloseBt.setBackgroundResource(R.drawable.ui_x);
			// A listener set before this layout existed is applied here.
			if (mCloseListener != null) {
				mCloseBt.setOnClickListener(mCloseListener);
			}

			mCloseLayout.addView(mCloseBt);

			getAdLayout().addView(mCloseLayout);
		}
		return mCloseLayout;
	}

	protected final Handler mHandle;

	protected void setNeedsLayout() {
		// The flag merges repeated calls into one posted update; it is cleared just before
		// updateLayout runs, so later calls schedule a new one.
		if (!mNeedsLayout) {
			mNeedsLayout = true;

			mHandle.post(new Runnable() {
				@Override
				public void run() {
					mNeedsLayout = false;
					updateLayout();
				}
			});
		}
	}

	protected void updateLayout() {
		if (mAdView != null) {
			if (mEnableClose) {
				getCloseLayout().setVisibility(View.VISIBLE);

				BitmapFactory.Options o = new BitmapFactory.Options();
				// The close image is decoded only to read its pixel height, which sets how far the
				// native layout moves down.
				Bitmap bmp = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.ui_x, o);

				int xheight = bmp.getHeight();
				// Match parent must be handled here. We have to change width
				// and height manually.
				if (xheight > 0) {
					// mAdParams is filled by getAdLayout in the constructor or replaced by
					// setRect, so these are pixel sizes.
					int w = mAdParams.width;
					int h = mAdParams.height;
					RelativeLayout.LayoutParams params = getNativeAdLayoutParams(
							w, h - xheight);
					// The inner layout is shortened and pushed down by the bar height: a box 600
					// high with a bar of 60 and a 5 px margin gives height 540 and topMargin 65.
					params.topMargin += xheight;
					getNativeLayout().setLayoutParams(params);
				} else {
					Log.e("fungame", "mCloseBt height == 0");
				}
			} else {
				if (mCloseLayout != null) {
					mCloseLayout.setVisibility(View.GONE);
				}

				// Without the close bar, the inner layout fills the outer box again.
				RelativeLayout.LayoutParams param = getNativeAdLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				getNativeLayout().setLayoutParams(param);
			}
		}
	}

	protected void inflateNative(final Context context) {
		if (mAdView == null) {
			mAdView = LayoutInflater.from(context).inflate(
					R.layout.nativead, null);

			getNativeLayout().addView(mAdView);

			mAdViewTitle = mAdView.findViewById(R.id.native_title);
			mAdViewContent = mAdView.findViewById(R.id.native_text);
			mAdViewButton = mAdView.findViewById(R.id.native_cta);
			mAdViewMainImage = mAdView.findViewById(R.id.native_main_image);
			
			mAdViewButton.setClickable(false);
		}

		// The listener reads mItem when the click happens, so it reports whichever item is current
		// at that moment.
		setOnInstallListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItem != null && mItem.isValid()) {
					MeltenoGameShow.setNativeIsClicked(mItem.tag,
							mItem.appPackage, mItem.storeURL, getToken());
				}
			}
		});
	}

	protected RelativeLayout.LayoutParams getAdLayoutParams() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		int min = FGHelper.dipsToIntPixels(SPACE_X, mContext);
		// The square side is the smaller screen dimension minus SPACE_X: on a 1080 by 1920 screen
		// where SPACE_X converts to 30 px, the side is 1050.
		min = Math.min(w, h) - min;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				min, min);
		// Centred both ways in whichever RelativeLayout receives the box.
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		return param;
	}

	protected RelativeLayout.LayoutParams getNativeAdLayoutParams(int width,
			int height) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				width, height);
		int sx = FGHelper.dipsToIntPixels(MARGIN_X, mContext);
		int sy = FGHelper.dipsToIntPixels(MARGIN_Y, mContext);
		param.topMargin = sy;
		param.bottomMargin = sy;
		param.leftMargin = sx;
		param.rightMargin = sx;
		return param;
	}
}
