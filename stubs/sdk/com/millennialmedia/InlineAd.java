// Stand-in for Millennial's inline (banner) ad (com.millennialmedia.InlineAd): a request for a
// non-empty placement puts a plain coloured view of the asked size into the container and reports
// success on the main looper; an empty placement fails with no fill (code 5).
package com.millennialmedia;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class InlineAd {
    static final int NO_FILL = 5;

    private final String mPlacementId;
    private final ViewGroup mContainer;
    private InlineListener mListener;
    private boolean mDestroyed = false;

    private InlineAd(String placementId, ViewGroup container) {
        mPlacementId = placementId;
        mContainer = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        MMSDK.checkInitialized();
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        mListener = listener;
    }

    public void request(final InlineAdMetadata metadata) {
        final InlineAd ad = this;
        MMSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || mDestroyed) {
                    return;
                }
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onRequestFailed(ad, new InlineErrorStatus(NO_FILL));
                    return;
                }
                float density = mContainer.getResources().getDisplayMetrics().density;
                // The container gets a plain coloured view here, not an ad creative fetched from
                // the network as in the real SDK, and onClicked, onResize, onResized, onExpanded,
                // onCollapsed and onAdLeftApplication never fire.
                View view = new View(mContainer.getContext());
                view.setBackgroundColor(Color.rgb(0x79, 0x55, 0x48));
                mContainer.removeAllViews();
                mContainer.addView(view, new ViewGroup.LayoutParams((int) (metadata.mAdSize.mWidth * density),
                        (int) (metadata.mAdSize.mHeight * density)));
                mListener.onRequestSucceeded(ad);
            }
        });
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    public static class AdSize {
        final int mWidth;
        final int mHeight;

        public AdSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    public static class InlineAdMetadata {
        AdSize mAdSize = new AdSize(320, 50);

        public InlineAdMetadata setAdSize(AdSize adSize) {
            mAdSize = adSize;
            return this;
        }
    }

    public static class InlineErrorStatus {
        private final int mErrorCode;

        InlineErrorStatus(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }
}
