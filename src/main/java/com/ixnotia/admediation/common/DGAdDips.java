package com.ixnotia.admediation.common;

import android.content.Context;

/**
 * Dips to pixels at the screen's density.
 */
public class DGAdDips {
    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 rounds to nearest: 3 dips at density 1.5 is 4.5, stored as 5.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
