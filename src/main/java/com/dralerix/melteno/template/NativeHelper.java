/*
 * Coordinates native ads from two sources, the DGAd mediation helper (the "Ecpm" paths) and the FG
 * helper (the "Spread" paths), across three slots: a general native ad, an "X" ad in its own
 * inflated overlay, and an exit dialog. For each slot the mediation source is checked first and FG
 * is the fallback. The choice is kept in a static flag so later refresh, hide and close calls
 * reach the same source. Ad objects and layouts are static, created on first use, added to the
 * shared ad parent layout, and dropped on close so the next show rebuilds them. Close events from
 * both sources come back through the NativeHelperListener methods, which tear down the X or exit
 * slot and forward to the listener given to setListener.
 */
package com.dralerix.melteno.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.FGNativeAd;
import com.lanvavo.diguogameshow.FGNativeHelper;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdNativeHelper.NativeAd;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tp.android.crazydentist2match3game.R;

public class NativeHelper implements NativeHelperListener {
    /**
     * Default style configuration for the X ad, used whenever showNativeAdX gets no usable skin.
     */
    public static final String nativeXTheme = "{\"color_bg\":15790320,\"color_title\":460551,\"color_content\":460551,\"color_button_bg\":15790320,\"color_button_title\":460551,\"color_button_pos\":1}";

    private static NativeHelper mInstance = null;
    /**
     * Source chosen for the general native ad; only a non-refresh showNativeAd updates it.
     */
    private static boolean mNativeAdIsEcpm = false;
    /**
     * Source chosen for the exit ad by showExitNativeDlg; it steers the exit refresh, hide and
     * close paths.
     */
    private static boolean mExitAdIsEcpm = false;
    private static RelativeLayout mExitLayout = null;
    /**
     * The X ad object currently on screen, either mNativeAdX or mFGNativeAdX, or null when none is
     * shown. Its identity decides which source a repeated showNativeAdX keeps.
     */
    private static Object mNativeAdXInstance = null;
    private static boolean mNativeAdXIsEcpm = false;
    private static RelativeLayout mNativeAdXLayout = null;
    private static NativeAd mNativeAdX = null;
    private static NativeAd mNativeAdExit = null;
    private static FGNativeAd mFGNativeAdX = null;
    private static FGNativeAd mFGNativeAdExit = null;

    /**
     * Outer listener; it receives close events after this class has done its own teardown, or in
     * place of it for ads it does not own.
     */
    private NativeHelperListener mListener = null;

    /**
     * Synchronized lazy singleton; the static click and close handlers reach the instance through
     * this or through mInstance.
     */
    public static synchronized NativeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new NativeHelper();
        }
        return mInstance;
    }

    public NativeHelperListener getListener() {
        return mListener;
    }

    /**
     * Also registers this object with both ad helpers, so their close events pass through this
     * class before reaching the outer listener.
     */
    public void setListener(NativeHelperListener listener) {
        this.mListener = listener;

        FGNativeHelper.getInstance().setListener(this);
        DGAdNativeHelper.getInstance().setListener(this);
    }

    /**
     * Inflated and attached to the ad parent layout only once; closeNativeAdX removes and nulls
     * it, so the next call builds a fresh overlay.
     */
    protected static RelativeLayout getNativeAdXLayout() {
        if (null == mNativeAdXLayout) {
            mNativeAdXLayout = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.native_ad_x, null);
            DGAdUtils.getAdParentLayout().addView(mNativeAdXLayout);
        }

        return mNativeAdXLayout;
    }

    protected static RelativeLayout getExitLayout() {
        if (null == mExitLayout) {
            mExitLayout = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.native_ad_exit, null);
            DGAdUtils.getAdParentLayout().addView(mExitLayout);

            // The "no" button closes with resume true and the "yes" button with resume false; that
            // flag is passed unchanged to the listener's onCloseExit.
            ImageButton btnN = mExitLayout.findViewById(R.id.no);
            ImageButton btnY = mExitLayout.findViewById(R.id.yes);
            btnN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInstance.onCloseExit(true);
                }
            });
            btnY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInstance.onCloseExit(false);
                }
            });
        }
        return mExitLayout;
    }

    public static NativeAd getNativeAdExit() {
        if (mNativeAdExit == null) {
            // The singleton listens to this ad, so its close events enter onCloseNative(NativeAd)
            // and are forwarded because it is not the X ad.
            mNativeAdExit = new NativeAd(false);
            mNativeAdExit.setListener(getInstance());
        }
        return mNativeAdExit;
    }

    public static NativeAd getNativeAdX() {
        if (mNativeAdX == null) {
            mNativeAdX = new NativeAd(false);
            // The X ads allow closing; their close events are recognised in onCloseNative and run
            // closeNativeAdX.
            mNativeAdX.setEnableClose(true);
            mNativeAdX.setListener(getInstance());
        }
        return mNativeAdX;
    }

    public static void setNativeAdPlacementExit(String placement) {
        getNativeAdExit().setPlacement(placement);
    }

    public static void setNativeAdPlacementX(String placement) {
        getNativeAdX().setPlacement(placement);
    }

    public static FGNativeAd getFGNativeAdX() {
        if (mFGNativeAdX == null) {
            mFGNativeAdX = new FGNativeAd(MeltenoGameShow.getMainActivity(), false);
            mFGNativeAdX.setEnableClose(true);
            // The FG ad calls back through a click listener instead of the NativeHelper listener,
            // so the close is routed into onCloseNative by hand.
            mFGNativeAdX.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getInstance().onCloseNative(mFGNativeAdX);
                }
            });
        }
        return mFGNativeAdX;
    }

    public static FGNativeAd getFGNativeAdExit() {
        if (mFGNativeAdExit == null) {
            mFGNativeAdExit = new FGNativeAd(MeltenoGameShow.getMainActivity(), false);
            mFGNativeAdExit.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getInstance().onCloseNative(mFGNativeAdExit);
                }
            });
        }
        return mFGNativeAdExit;
    }

    /**
     * Works as a toggle: with no exit layout it builds one (inside getExitLayout) and sets the ad
     * area to 90 dips high, and with one already present it closes it as a "no" press (resume
     * true).
     */
    public static void showExitDlg() {
        if(null == mExitLayout) {
            RelativeLayout imgLayout = getExitLayout().findViewById(R.id.native_ad);
            ViewGroup.LayoutParams layoutParams = imgLayout.getLayoutParams();
            layoutParams.height = DGAdDips.dipsToIntPixels(90, DGAdUtils.getContext());
            imgLayout.setLayoutParams(layoutParams);
        } else {
            mInstance.onCloseExit(true);
        }
    }

    /**
     * Also a toggle, like showExitDlg. When an exit ad is available, it builds the dialog and
     * fills its ad area; otherwise it falls back to the plain dialog.
     */
    public static void showExitNativeDlg(String skin, String token) {
        if(null == mExitLayout) {
            if (NativeHelper.hasNativeAdExit()) {
                RelativeLayout imgLayout = getExitLayout().findViewById(R.id.native_ad);
                ViewGroup.LayoutParams layoutParams = imgLayout.getLayoutParams();

                // In landscape the ad area grows to 160 dips; in portrait it keeps the height from
                // the layout resource.
                if (DGAdUtils.isLandscape()) {
                    layoutParams.height = DGAdDips.dipsToIntPixels(160, DGAdUtils.getContext());
                    imgLayout.setLayoutParams(layoutParams);
                }
                // The ad view takes the ad area's size, so a landscape dialog gets an ad 160 dips
                // high.
                ViewGroup.LayoutParams params = getNativeAdExit().getAdLayout().getLayoutParams();
                params.width = layoutParams.width;
                params.height = layoutParams.height;
                // The source is fixed here for the dialog's lifetime; refresh, hide and
                // onCloseExit read this flag.
                mExitAdIsEcpm = getNativeAdExit().hasNativeAd();
                if (mExitAdIsEcpm) {
                    getNativeAdExit().getAdLayout().setLayoutParams(params);
                    getNativeAdExit().showNativeAd(false, skin, token);
                    // Added only when the view has no parent, since Android throws when adding a
                    // view that already has one.
                    if (getNativeAdExit().getAdLayout().getParent() == null) {
                        getExitLayout().addView(getNativeAdExit().getAdLayout());
                    }
                } else {
                    getFGNativeAdExit().getAdLayout().setLayoutParams(params);
                    getFGNativeAdExit().showNativeAd(false, skin, token);
                    if (getFGNativeAdExit().getAdLayout().getParent() == null) {
                        getExitLayout().addView(getFGNativeAdExit().getAdLayout());
                    }
                }
            } else {
                NativeHelper.showExitDlg();
            }
        } else {
            mInstance.onCloseExit(true);
        }
    }

    /**
     * "Ecpm" queries ask the mediation helper and "Spread" queries ask the FG helper. All three
     * Spread variants share the single FG availability check.
     */
    public static boolean hasNativeAdEcpm() {
        return DGAdNativeHelper.hasNativeAd();
    }

    public static boolean hasNativeAdSpread() {
        return FGNativeHelper.hasNative();
    }

    public static boolean hasNativeAd() {
        return (hasNativeAdEcpm() || hasNativeAdSpread());
    }

    /**
     * Goes through getNativeAdX, so the query also creates the X ad object if it does not exist
     * yet.
     */
    public static boolean hasNativeAdXEcpm() {
        return getNativeAdX().hasNativeAd();
    }

    public static boolean hasNativeAdXSpread() {
        return FGNativeHelper.hasNative();
    }

    public static boolean hasNativeAdX() {
        return (hasNativeAdXEcpm() || hasNativeAdXSpread());
    }

    public static boolean hasNativeAdExitEcpm() {
        return getNativeAdExit().hasNativeAd();
    }

    public static boolean hasNativeAdExitSpread() {
        return FGNativeHelper.hasNative();
    }

    public static boolean hasNativeAdExit() {
        return (hasNativeAdExitEcpm() || hasNativeAdExitSpread());
    }

    /**
     * Sent to both helpers so the same rectangle applies whichever source ends up showing.
     */
    public static void setNativeAdRect(float x, float y, float width, float height, boolean isPixel) {
        DGAdNativeHelper.setNativeAdRect(x, y, width, height, isPixel);
        FGNativeHelper.setNativeAdRect(x, y, width, height, isPixel);
    }

    public static void setNativeAdRectX(float x, float y, float width, float height, boolean isPixel) {
        getNativeAdX().setRect(x, y, width, height, isPixel);
        getFGNativeAdX().setRect(x, y, width, height, isPixel);
    }

    /**
     * A non-refresh call picks the source again from current mediation availability. A refresh
     * keeps the previous choice, so refreshing never switches sources.
     */
    public static void showNativeAd(boolean refresh, String skin, String token) {
        if (!refresh) {
            mNativeAdIsEcpm = DGAdNativeHelper.hasNativeAd();
        }
        if (mNativeAdIsEcpm) {
            DGAdNativeHelper.showNativeAd(refresh, skin, token);
        } else {
            FGNativeHelper.showNativeAd(refresh, skin, token);
        }
    }

    /**
     * Hides both sources, because the shown one is not looked up here.
     */
    public static void hideNativeAd(boolean dispose) {
        DGAdNativeHelper.hideNativeAd(dispose);
        FGNativeHelper.hideNativeAd(dispose);
    }

    /**
     * A refresh redraws the exit ad from the remembered source; a non-refresh call goes to
     * showExitNativeDlg, which closes the dialog if it is already open.
     */
    public static void showNativeAdExit(boolean refresh, String skin, String token) {
        if (refresh) {
            if (mExitAdIsEcpm) {
                getNativeAdExit().showNativeAd(refresh, skin, token);
            } else {
                getFGNativeAdExit().showNativeAd(refresh, skin, token);
            }
        } else {
            showExitNativeDlg(skin, token);
        }
    }

    public static void hideNativeAdExit(boolean dispose) {
        if (mExitAdIsEcpm) {
            // Checked against the fields first, because the getters would build a new ad object
            // just to hide it.
            if (mNativeAdExit != null) {
                getNativeAdExit().hideNativeAd(dispose);
            }
        } else {
            if (mFGNativeAdExit != null) {
                getFGNativeAdExit().hideNativeAd(dispose);
            }
        }
    }

    /**
     * Position 1 is the default and leaves the content layout's margins as inflated.
     */
    public static void showNativeAdX(String skin, String token) {
        showNativeAdX(skin, token, 1);
    }

    /**
     * Shows nothing unless one of the sources has an X ad. Position 0 sets a bottom margin and any
     * other value besides 1 sets a top margin, each 2 × 75 = 150 dips converted to pixels.
     */
    public static void showNativeAdX(String skin, String token, int pos) {
        if (hasNativeAdX()) {
            if (1 != pos) {
                RelativeLayout clayout = getNativeAdXLayout().findViewById(R.id.ContentLayout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (clayout.getLayoutParams());
                int dp = DGAdDips.dipsToIntPixels(75, DGAdUtils.getContext());
                if (pos == 0) {
                    layoutParams.bottomMargin = dp * 2;
                } else {
                    layoutParams.topMargin = dp * 2;
                }
                clayout.setLayoutParams(layoutParams);
            }

            boolean hasSkin = false;
            // A skin counts only when longer than two characters, so "{}" (length 2) falls back to
            // the default theme.
            if (skin != null && skin.length() > 2) {
                hasSkin = true;
            }

            String cfg = hasSkin ? skin : nativeXTheme;
            // The source is decided only when no X ad is current, so repeated calls while one is
            // shown keep it.
            if (mNativeAdXInstance == null) {
                mNativeAdXIsEcpm = getNativeAdX().hasNativeAd();
            }

            boolean currentIsEcpm = mNativeAdXInstance != null && mNativeAdXInstance.equals(mNativeAdX);
            boolean currentIsSpread = mNativeAdXInstance != null && mNativeAdXInstance.equals(mFGNativeAdX);

            // Keeps the source already on screen. When nothing is shown, it uses the mediation ad
            // if it had one at decision time, otherwise FG.
            if (currentIsEcpm || (!currentIsSpread && mNativeAdXIsEcpm)) {
                mNativeAdXInstance = getNativeAdX();
                if (getNativeAdX().getAdLayout().getParent() == null) {
                    RelativeLayout clayout = getNativeAdXLayout().findViewById(R.id.ContentLayout);
                    clayout.addView(getNativeAdX().getAdLayout());
                }
                getNativeAdX().showNativeAd(false, cfg, token);
            } else {
                mNativeAdXInstance = getFGNativeAdX();
                if (getFGNativeAdX().getAdLayout().getParent() == null) {
                    RelativeLayout clayout = getNativeAdXLayout().findViewById(R.id.ContentLayout);
                    clayout.addView(getFGNativeAdX().getAdLayout());
                }
                getFGNativeAdX().showNativeAd(false, cfg, token);
            }
        }
    }

    /**
     * The listener is told before teardown. The flag picks which X ad is removed and hidden, and
     * that field is nulled so the next show builds a new ad object.
     */
    public static void closeNativeAdX() {
        if (mNativeAdXLayout  != null) {
            if (mNativeAdXIsEcpm) {
                if (mNativeAdX != null) {
                    if (mInstance.mListener != null) {
                        mInstance.mListener.onCloseNative(mNativeAdX);
                    }
                    DGAdUtils.removeView(mNativeAdX.getAdLayout());
                    mNativeAdX.hideNativeAd(true);
                    mNativeAdX = null;
                }
            } else {
                if (mFGNativeAdX != null) {
                    if (mInstance.mListener != null) {
                        mInstance.mListener.onCloseNative(mFGNativeAdX);
                    }
                    DGAdUtils.removeView(mFGNativeAdX.getAdLayout());
                    mFGNativeAdX.hideNativeAd(true);
                    mFGNativeAdX = null;
                }
            }
            mNativeAdXInstance = null;

            // Removing and nulling the overlay also makes getNativeAdXLayout inflate a new one on
            // the next show.
            DGAdUtils.removeView(mNativeAdXLayout);
            mNativeAdXLayout = null;
        }
    }

    @Override
    public void onCloseExit(boolean resume) {
        if (mListener != null) {
            mListener.onCloseExit(resume);
        }

        if (mExitAdIsEcpm) {
            if (mNativeAdExit != null) {
                DGAdUtils.removeView(mNativeAdExit.getAdLayout());
                mNativeAdExit.hideNativeAd(true);
                mNativeAdExit = null;
            }
        } else {
            if (mFGNativeAdExit != null) {
                DGAdUtils.removeView(mFGNativeAdExit.getAdLayout());
                mFGNativeAdExit.hideNativeAd(true);
                mFGNativeAdExit = null;
            }
        }

        if (mExitLayout != null) {
            DGAdUtils.removeView(mExitLayout);
            mExitLayout = null;
        }
    }

    @Override
    public void onCloseNative(NativeAd adView) {
        if (adView.equals(mNativeAdX)) {
            closeNativeAdX();
        } else if (mListener != null) {
            mListener.onCloseNative(adView);
        }
    }

    @Override
    public void onCloseNative(FGNativeAd adView) {
        if (adView.equals(mFGNativeAdX)) {
            closeNativeAdX();
        } else if (mListener != null) {
            mListener.onCloseNative(adView);
        }
    }
}
