// Stand-in for Facebook Audience Network's banner AdView: a plain blue view of its ad size; a load
// for a non-empty placement id fills on the main looper, an empty one fails (error 1002).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(66, 103, 178));
    }

    public void disableAutoRefresh() {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void destroy() { listener = null; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (TextUtils.isEmpty(placementId)) {
                        listener.onError(AdView.this, new AdError(1002));
                    } else {
                        listener.onAdLoaded(AdView.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
