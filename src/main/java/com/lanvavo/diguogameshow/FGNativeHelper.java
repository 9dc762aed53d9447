/*
 * Keeps one lazily built native ad and places it inside a shared parent RelativeLayout.
 * setAdParentLayout must run before showNativeAd, because the first show adds the ad's layout to
 * that parent. The parent's measured size is captured after its next global layout pass, and until
 * then getAdParentSize falls back to the display size. A close click on the ad goes through the
 * getInstance singleton's onCloseNative, which discards the current ad and then notifies the
 * listener held by that instance. The ad and parent state are static, so every caller shares them.
 */
package com.lanvavo.diguogameshow;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FGNativeHelper 
{
    public FGNativeHelperListener getListener() 
    {
        return mListener;
    }

    public void setListener(FGNativeHelperListener listener) 
    {
        mListener = listener;
    }

    //--------------------------------------------------------------------------
    // Ad Parent Layout
    //--------------------------------------------------------------------------

    private static Point mAdParentSize = null;
    /**
     * Static, so one parent layout serves the whole process and the ad is always attached to the
     * most recently set parent.
     */
    private static RelativeLayout sAdParentLayout = null;
    
    public static RelativeLayout getAdParentLayout() 
    {
        return sAdParentLayout;
    }

    public static void setAdParentLayout(RelativeLayout adParentLayout)
    {
        sAdParentLayout = adParentLayout;

        if (sAdParentLayout != null)
        {
            ViewTreeObserver obs = sAdParentLayout.getViewTreeObserver();

            // 监听GlobalLayout事件;
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Below API 16 only the older removeGlobalOnLayoutListener name exists, so the
                    // version check picks the method the platform has.
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
                    {
                        sAdParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        sAdParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Measured sizes are valid here because the layout pass has just finished.
                    int w = sAdParentLayout.getMeasuredWidth();
                    int h = sAdParentLayout.getMeasuredHeight();
                    mAdParentSize = new Point(w, h);
                }
            });
        }
    }

    // Ad规划父节点Layout的宽高;
    public static Point getAdParentSize()
    {
        Point size = null;

        // A null size means the parent has not finished a layout pass yet, or no parent was set.
        if (mAdParentSize == null)
        {
            size = new Point();
            Display display = MeltenoGameShow.getMainActivity().getWindowManager().getDefaultDisplay();

            // getRealSize exists from API 17 and reports the full screen, including system
            // decorations, while getSize may subtract them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                display.getRealSize(size);
            }
            else
            {
                display.getSize(size);
            }
        }
        else
        {
            // The cached Point itself is returned, so a caller that changes its fields changes the
            // stored size.
            size = mAdParentSize;
        }

        return size;
    }

    //--------------------------------------------------------------------------
    // Native Ad
    //--------------------------------------------------------------------------

    public static boolean hasNative()
    {
        return MeltenoGameShow.hasNative();
    }

    public static FGNativeAd getNativeAd()
    {
        // The ad is built on first use and again after a cleanup hide has cleared mNativeAd.
        if (mNativeAd == null)
        {
            mNativeAd = new FGNativeAd(MeltenoGameShow.getMainActivity());
            mNativeAd.setOnCloseListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    // mNativeAd is read when the click happens, so the sender is whichever ad is
                    // current at that moment.
                    FGNativeHelper.getInstance().onCloseNative(mNativeAd);
                }
            });
        }
        return mNativeAd;
    }
    
    public static void setNativeAdRect(float x, float y, float width, float height, boolean opengl)
    {
        getNativeAd().setRect(x, y, width, height, opengl);
    }
    
    public static void showNativeAd(boolean resume, String theme, String token)
    {
        getNativeAd().showNativeAd(resume, theme, token);

        // 第一次显示;
        if (getNativeAd().getAdLayout().getParent() == null)
        {
            // 添加到layout层;
            sAdParentLayout.addView(getNativeAd().getAdLayout());
        }
    }
    
    public static void hideNativeAd(boolean cleanup)
    {
        if (mNativeAd != null)
        {
            mNativeAd.hideNativeAd(cleanup);

            // 清空Ad;
            if (cleanup)
            {
                mNativeAd = null;
            }
        }
    }

    public void onCloseNative(FGNativeAd sender)
    {
        // Only the current ad is hidden, so a close from a replaced ad cannot discard a newer one;
        // the listener is told in both cases.
        if (sender == mNativeAd)
        {
            hideNativeAd(true);
        }
        
        if (mListener != null)
        {
            mListener.onCloseNative(sender);
        }
    }

    //--------------------------------------------------------------------------
    // Impl Methods
    //--------------------------------------------------------------------------

    private static FGNativeHelper mInstance = null;
    private static FGNativeAd mNativeAd = null;

    private FGNativeHelperListener mListener = null;
    
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized FGNativeHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new FGNativeHelper();
        }
        return mInstance;
    }
}
