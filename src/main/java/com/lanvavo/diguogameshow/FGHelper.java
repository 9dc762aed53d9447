/*
 * View helpers. The dip conversion rounds to the nearest pixel: 3 dips at density 1.5 give 4.5 +
 * 0.5 = 5 px.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FGHelper {

	public static int dipsToIntPixels(float dips, Context context) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void removeView(View view) {
		// A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
