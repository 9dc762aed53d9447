/*
 * Shows a mediated native ad inside layouts built on first use, and recolors it from a JSON theme.
 * The outer class is a singleton that owns one shared NativeAd through static helpers. It also
 * acts as that ad's close listener: it hides and destroys the ad, then relays the close to its own
 * listener. NativeAd takes a cached adapter for its placement from DGAdMediationManager and
 * renders the adapter's view into a nested layout. It schedules one UI-thread layout pass whenever
 * the rect, the close option or the content changes.
 */
package com.ixnotia.admediation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the close callback so the shared NativeAd can report a close to the singleton, which
 * then passes it on to the app's listener.
 */
public class DGAdNativeHelper implements DGAdNativeHelperListener {
    /**
     * Default theme JSON. Its keys are exactly the ones setNativeTheme looks for.
     */
    public static final String nativeTheme = "{\"color_bg\":213368,\"color_title\":16777215,\"color_content\":16777215,\"color_button_bg\":10271033,\"color_button_title\":0,\"color_button_pos\":1}";
    private static DGAdNativeHelper mInstance = null;
    /**
     * Shared ad behind the static helpers. getNativeAd creates it on first use, so it stays null
     * until any helper other than hideNativeAd runs.
     */
    private static NativeAd mNativeAd = null;

    /**
     * Lazily created singleton. It is also the close listener attached to the shared ad.
     */
    public static synchronized DGAdNativeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdNativeHelper();
        }
        return mInstance;
    }

    private DGAdNativeHelperListener mListener = null;

    public DGAdNativeHelperListener getListener() {
        return mListener;
    }

    public void setListener(DGAdNativeHelperListener listener) {
        mListener = listener;
    }

    /**
     * Creates the shared ad in managed mode, so its layout is attached to the ad parent layout.
     * Registers the singleton as its close listener, which makes the close button hide and destroy
     * it.
     */
    public static NativeAd getNativeAd() {
        if (mNativeAd == null) {
            mNativeAd = new NativeAd();
            mNativeAd.setListener(getInstance());
        }
        return mNativeAd;
    }
    public static void setNativeAdPlacement(String placement){
        getNativeAd().setPlacement(placement);
    }

    public static boolean hasNativeAd() {
        return getNativeAd().hasNativeAd();
    }

    /**
     * With adjust set, y is measured upward from the bottom of the ad parent. See
     * NativeAd.setRect.
     */
    public static void setNativeAdRect(float x, float y, float w, float h, boolean adjust) {
        getNativeAd().setRect(x, y, w, h, adjust);
    }

    public static void showNativeAd(boolean autoRefresh, String theme, String token) {
        getNativeAd().showNativeAd(autoRefresh, theme, token);
    }

    public static void hideNativeAd(boolean destroy) {
        // Tests the field directly so that hiding never creates an ad that was never shown.
        if (mNativeAd != null) {
            getNativeAd().hideNativeAd(destroy);
        }
    }

    /**
     * Destroys the ad's content before notifying the app, so the listener receives an ad that is
     * already hidden and emptied.
     */
    @Override
    public void onCloseNative(DGAdNativeHelper.NativeAd ad) {
        ad.hideNativeAd(true);
        if(mListener != null) {
            mListener.onCloseNative(ad);
        }
    }

    public static class NativeAd {

        /**
         * View created by the network ad and added to mNativeLayout. A null value means nothing is
         * loaded, and showNativeAd uses that to decide whether to fetch a new ad.
         */
        private View mAdView = null;
        private DGAdNativeAd mNativeAd = null;
        /**
         * Outermost container, positioned by mAdParams. It holds mNativeLayout and, once the close
         * button is needed, mCloseLayout.
         */
        private RelativeLayout mAdLayout = null;
        private RelativeLayout mNativeLayout = null;
        /**
         * Size and position of mAdLayout. setRect sets it, or getAdLayout defaults it to a
         * centered square. updateLayout reads its width and height when close is enabled.
         */
        private RelativeLayout.LayoutParams mAdParams = null;
        private ImageButton mCloseBt = null;
        private RelativeLayout mCloseLayout = null;

        /**
         * Adapter taken from the mediation cache. It is invalidated and dropped in cleanup.
         */
        private DGAdNativeAdapter mAdAdapter = null;
        private String mAdPlacement = "native_0";
        /**
         * When true, getAdLayout attaches the new layout to the shared ad parent. Otherwise the
         * layout is left detached for the caller to add.
         */
        private boolean mManaged = true;
        private boolean mEnableClose = false;
        /**
         * Prevents more than one pending layout runnable from being posted.
         */
        private boolean mNeedsLayout = false;
        private DGAdNativeHelperListener mListener = null;

        public String getPlacement() {
            return mAdPlacement;
        }

        public void setPlacement(String placement) {
            mAdPlacement = placement;
        }

        public void setEnableClose(boolean enable) {
            // Relayouts only on a real change, because the flag decides whether the close strip
            // and the shifted native layout are used.
            if (mEnableClose != enable) {
                mEnableClose = enable;
                setNeedsLayout();
            }
        }

        public DGAdNativeHelperListener getListener() {
            return mListener;
        }

        public void setListener(DGAdNativeHelperListener listener) {
            mListener = listener;
        }

        public NativeAd() {
            this(true);
        }

        public NativeAd(boolean managed) {
            mManaged = managed;
        }

        public boolean hasNativeAd() {
            // Asks the mediation cache, not this object, so it can be true before anything is
            // shown. A null placement gives false.
            return (mAdPlacement != null) ? DGAdMediationManager.getInstance().hasCached(mAdPlacement) : false;
        }

        public boolean isVisible() {
            // Builds the layout if needed, so even a first query attaches it in managed mode.
            return getAdLayout().getVisibility() == View.VISIBLE ? true : false;
        }

        /**
         * With autoRefresh set and a view already shown, only the token and theme are updated.
         * Otherwise the current ad is torn down and the next cached adapter for the placement is
         * rendered.
         */
        public void showNativeAd(boolean autoRefresh, String theme, String token) {
            // Made visible before loading. It is switched back to INVISIBLE below if the cache has
            // nothing.
            getAdLayout().setVisibility(View.VISIBLE);

            if (!autoRefresh || mAdView == null) {
                cleanup();

                DGAdNativeAdapter adapter = DGAdMediationManager.getInstance().getNativeAd(mAdPlacement);
                if (adapter == null) {
                    getAdLayout().setVisibility(View.INVISIBLE);
                    DGAdLog.e("showNativeAd no cache.(%s)", mAdPlacement);
                } else {
                    mAdAdapter = adapter;
                    // Order matters: create the view against the native layout, prepare and render
                    // it, then add it. The theme is applied last because setNativeTheme needs
                    // mAdView.
                    mNativeAd = mAdAdapter.getNativeAd();
                    mNativeAd.setToken(token);
                    mAdView = mNativeAd.createAdView(DGAdUtils.getContext(), getNativeLayout());
                    mNativeAd.prepare(mAdView);
                    mNativeAd.renderAdView(mAdView);
                    getNativeLayout().addView(mAdView);
                    // Only themes longer than two characters are applied, so "{}", an empty string
                    // or null leave the ad's own colors.
                    if (theme != null && theme.length() > 2) {
                        setNativeTheme(theme);
                    }
                    // Queues a layout pass so the close strip and the native layout size match the
                    // new view.
                    setNeedsLayout();
                }
            } else {
                // On the refresh path an empty or null token is skipped, whereas a fresh load
                // passes the token through as given.
                if (token != null && !token.isEmpty() && mNativeAd != null) {
                    mNativeAd.setToken(token);
                }
                if (theme != null && theme.length() > 2) {
                    setNativeTheme(theme);
                }
            }

        }

        /**
         * Layouts are kept, so a later showNativeAd reuses them. destroy also releases the ad
         * view, the ad and the adapter.
         */
        public void hideNativeAd(boolean destroy) {
            getAdLayout().setVisibility(View.GONE);
            if (destroy) {
                cleanup();
            }
        }

        /**
         * Destroys the ad, detaches its view, then invalidates the adapter. Each field is nulled,
         * so calling this twice does nothing the second time.
         */
        private void cleanup() {
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
            if (mAdView != null) {
                DGAdUtils.removeView(mAdView);
                mAdView = null;
            }
            if (mAdAdapter != null) {
                mAdAdapter.invalidate();
                mAdAdapter = null;
            }
        }

        /**
         * Floats are truncated to ints. With adjust, top is a distance from the parent's bottom: a
         * parent 1920 high and top 300 give topMargin 1620.
         */
        public void setRect(float left, float top, float w, float h, boolean adjust) {
            // mAdParams is set before getAdLayout runs, so a layout first created by this call
            // already starts with the new rect.
            mAdParams = new RelativeLayout.LayoutParams((int) w, (int) h);
            mAdParams.leftMargin = (int) left;
            if (adjust) {
                Point size = DGAdUtils.getAdParentSize();
                mAdParams.topMargin = size.y - (int) top;
            } else {
                mAdParams.topMargin = (int) top;
            }
            getAdLayout().setLayoutParams(mAdParams);
            setNeedsLayout();
        }

        /**
         * Requires a rendered mAdView. Each key is read in its own try, so a bad value only skips
         * that key, and absent keys leave that color unchanged. Values are ints converted through
         * DGAdUtils.colorFromHexRGB.
         */
        public void setNativeTheme(String theme) {
            if (mAdView == null) {
                DGAdLog.e("mAdView is null!");
                return;
            }
            try {
                JSONObject jsTheme = new JSONObject(theme);
                DGAdLog.d("setNativeTheme:%s", theme);

                // Part of the ad that holds the native_cta button; the title, text and button
                // lookups below search it.
                View adView = getNativeAdView();
                if (adView != null) {
                    if (jsTheme.has("color_bg")) {
                        try {
                            int color_bg = jsTheme.getInt("color_bg");
                            // The background goes both to the ad through the network object and to
                            // the outer layout, so any margin around the ad matches.
                            mNativeAd.setBackgroundColor(mAdView, DGAdUtils.colorFromHexRGB(color_bg));
                            getAdLayout().setBackgroundColor(DGAdUtils.colorFromHexRGB(color_bg));
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_bg:%s", e);
                        }
                    }
                    if (jsTheme.has("color_title")) {
                        try {
                            TextView textview = adView.findViewById(R.id.native_title);
                            if (textview != null) {
                                int color_title = jsTheme.getInt("color_title");
                                textview.setTextColor(DGAdUtils.colorFromHexRGB(color_title));
                            } else {
                                DGAdLog.e("native_title not found!");
                            }
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_title:%s", e);
                        }
                    }
                    if (jsTheme.has("color_content")) {
                        try {
                            TextView textview = adView.findViewById(R.id.native_text);
                            if (textview != null) {
                                int color_content = jsTheme.getInt("color_content");
                                textview.setTextColor(DGAdUtils.colorFromHexRGB(color_content));
                            } else {
                                DGAdLog.e("native_text not found!");
                            }
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_content:%s", e);
                        }
                    }
                    if (jsTheme.has("color_button_bg")) {
                        try {
                            Button button = adView.findViewById(R.id.native_cta);
                            if (button != null) {
                                int color_button_bg = jsTheme.getInt("color_button_bg");
                                button.setBackgroundColor(DGAdUtils.colorFromHexRGB(color_button_bg));
                            } else {
                                DGAdLog.e("native_cta not found!");
                            }
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_button_bg:%s", e);
                        }
                    }
                    if (jsTheme.has("color_button_title")) {
                        try {
                            Button button = adView.findViewById(R.id.native_cta);
                            if (button != null) {
                                int color_button = jsTheme.getInt("color_button_title");
                                button.setTextColor(DGAdUtils.colorFromHexRGB(color_button));
                            } else {
                                DGAdLog.e("native_cta not found!");
                            }
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_button_title:%s", e);
                        }
                    }
                    // Positions the call-to-action button despite its key name: 0 aligns a
                    // wrap-content button left, 1 stretches it to full width, and any other value
                    // aligns it right.
                    if (jsTheme.has("color_button_pos")) {
                        try {
                            Button button = adView.findViewById(R.id.native_cta);
                            if (button != null) {
                                button.setGravity(Gravity.CENTER);
                                int color_button_pos = jsTheme.getInt("color_button_pos");
                                // The cast works only when the button's layout params are
                                // RelativeLayout params.
                                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) button.getLayoutParams();
                                if (color_button_pos == 0) {
                                    param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                } else if (color_button_pos == 1) {
                                    // Full width keeps any existing left or right alignment rule.
                                    param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                } else {
                                    param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                }
                            } else {
                                DGAdLog.e("native_cta not found!");
                            }
                        } catch (JSONException e) {
                            DGAdLog.e("setNativeTheme:color_button_pos:%s", e);
                        }
                    }
                }
            } catch (JSONException e) {
                DGAdLog.e("setNativeTheme:%s", theme);
            }
        }

        /**
         * Margin in dips subtracted from the smaller screen side for the default square.
         */
        private final int SPACE_X = 10;

        /**
         * Centered square sized from the screen's smaller side. If 10 dips convert to 30 pixels, a
         * 1080 by 1920 screen gives a 1050 pixel square.
         */
        protected RelativeLayout.LayoutParams getDefaultLayoutParams() {
            DisplayMetrics metrics = DGAdUtils.getContext().getResources().getDisplayMetrics();
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            int size = Math.min(w, h) - DGAdDips.dipsToIntPixels(SPACE_X, DGAdUtils.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            return params;
        }

        /**
         * Starts INVISIBLE and transparent, so nothing shows until showNativeAd finds an ad.
         */
        public RelativeLayout getAdLayout() {
            if (mAdLayout == null) {
                mAdLayout = new RelativeLayout(DGAdUtils.getContext());
                mAdLayout.setVisibility(View.INVISIBLE);
                mAdLayout.setBackgroundColor(Color.TRANSPARENT);
                if (mManaged) {
                    DGAdUtils.getAdParentLayout().addView(mAdLayout);
                }
                // A rect given earlier through setRect takes precedence over the default square.
                if (mAdParams == null) {
                    mAdParams = getDefaultLayoutParams();
                }
                mAdLayout.setLayoutParams(mAdParams);
            }
            return mAdLayout;
        }

        /**
         * Fills the ad layout. It is added before the close layout, so the close button is drawn
         * above it.
         */
        protected RelativeLayout getNativeLayout() {
            if (mNativeLayout == null) {
                mNativeLayout = new RelativeLayout(DGAdUtils.getContext());
                mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                mNativeLayout.setLayoutParams(param);
                getAdLayout().addView(mNativeLayout);
            }
            return mNativeLayout;
        }

        /**
         * Wraps a top-right close button drawn from ui_x. Clicking it passes this NativeAd to
         * mListener; for the shared ad that listener is the singleton, which hides and destroys
         * the ad.
         */
        protected RelativeLayout getCloseLayout() {
            if (mCloseLayout == null) {
                mCloseLayout = new RelativeLayout(DGAdUtils.getContext());
                mCloseLayout.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mCloseLayout.setLayoutParams(param);

                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mCloseBt = new ImageButton(DGAdUtils.getContext());
                mCloseBt.setLayoutParams(closeParams);
                mCloseBt.setBackgroundResource(R.drawable.ui_x);
                mCloseBt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCloseNative(NativeAd.this);
                        }
                    }
                });
                mCloseLayout.addView(mCloseBt);
                getAdLayout().addView(mCloseLayout);
            }
            return mCloseLayout;
        }

        /**
         * Returns mAdView if native_cta is found in it. Otherwise it returns the first direct
         * child in which native_cta is found, and falls back to mAdView.
         */
        protected View getNativeAdView() {
            if (!isNativeAdView(mAdView)) {
                if (mAdView instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) mAdView;
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        if (isNativeAdView(child)) {
                            DGAdLog.d("getNativeAdView success");
                            return child;
                        }
                    }
                }
            } else {
                DGAdLog.d("getNativeAdView success");
            }
            return mAdView;
        }

        /**
         * findViewById searches the view and all its descendants. The view passed in must not be
         * null.
         */
        protected boolean isNativeAdView(View view) {
            return view.findViewById(R.id.native_cta) != null;
        }

        /**
         * Coalesces requests: any number of calls before the runnable runs yield one updateLayout.
         * The flag is cleared before updating, so changes made during the pass schedule another
         * one.
         */
        protected void setNeedsLayout() {
            if (!mNeedsLayout) {
                mNeedsLayout = true;
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mNeedsLayout = false;
                        updateLayout();
                    }
                });
            }
        }

        /**
         * Does nothing until an ad view exists. With close enabled, the native layout is pushed
         * below a strip as tall as the ui_x bitmap. Without it, the native layout fills the ad
         * layout and the close layout, if built, is hidden.
         */
        protected void updateLayout() {
            if (mAdView != null) {
                if (mEnableClose) {
                    getCloseLayout().setVisibility(View.VISIBLE);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // The bitmap is decoded only to read its height, which sets the strip above
                    // the ad.
                    Bitmap bmp = BitmapFactory.decodeResource(DGAdUtils.getContext().getResources(), R.drawable.ui_x, o);
                    int xheight = bmp.getHeight();
                    // Example: params of 600 by 400 and a bitmap height of 48 give a native layout
                    // of 600 by 352 placed 48 pixels down. A zero height leaves the native layout
                    // unchanged.
                    if (xheight > 0) {
                        int w = mAdParams.width;
                        int h = mAdParams.height;
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                w,
                                h - xheight);
                        param.leftMargin = 0;
                        param.topMargin = xheight;
                        getNativeLayout().setLayoutParams(param);
                    } else {
                        DGAdLog.d("mCloseBt height == 0");
                    }
                } else {
                    if (mCloseLayout != null) mCloseLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    getNativeLayout().setLayoutParams(param);
                }
            }
        }
    }

}
