/*
 * Relative layout container sized for a 320 by 50 dp banner that is pinned to the top or bottom of
 * its parent and to the left, right or center.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;

public class DGAdBannerView extends RelativeLayout {
    /**
     * Starts at bottom-right, which also matches the fallbacks that setPosition uses.
     */
    private int mLayoutV = ALIGN_PARENT_BOTTOM;
    private int mLayoutH = ALIGN_PARENT_RIGHT;

    public DGAdBannerView(Context context) {
        super(context);
        this.setLayoutParams(this.getBannerLayoutParams());
    }

    public void setPosition(boolean isTop, DGAdAnchor anchor) {
        int layoutV = ALIGN_PARENT_BOTTOM;
        if (isTop) {
            layoutV = ALIGN_PARENT_TOP;
        }
        int layoutH = ALIGN_PARENT_RIGHT;
        // Any anchor other than Left or Center, null included, keeps the right alignment.
        if (DGAdAnchor.Left == anchor) {
            layoutH = ALIGN_PARENT_LEFT;
        } else if (DGAdAnchor.Center == anchor) {
            layoutH = CENTER_IN_PARENT;
        }
        // Layout params are rebuilt and reapplied only when the position actually changes.
        if (mLayoutV != layoutV || mLayoutH != layoutH) {
            mLayoutV = layoutV;
            mLayoutH = layoutH;
            this.setLayoutParams(this.getBannerLayoutParams());
        }
    }

    protected RelativeLayout.LayoutParams getBannerLayoutParams() {
        Context ctx = DGAdUtils.getContext();
        // Converts dp to pixels using the display metrics of the DGAdUtils context rather than
        // this view's context; at density 2.0 this gives 640 by 100 px, and the int cast truncates
        // any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F, ctx.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, ctx.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(width, height);
        adParams.addRule(mLayoutV);
        // TRUE is the same value that the one-argument addRule uses.
        adParams.addRule(mLayoutH, TRUE);
        return adParams;
    }
}
