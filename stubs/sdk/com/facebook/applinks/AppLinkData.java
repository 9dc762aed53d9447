// Stand-in for the Facebook SDK's app link data (com.facebook.applinks.AppLinkData): the deferred
// fetch completes on the main looper with no link, unless a test or script has set a promotion
// code for it with setDeferredPromotionCode.
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private static String deferredPromotionCode = null;

    private final String promotionCode;

    private AppLinkData(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** Stand-in only: the promotion code the next deferred links carry; null for no link. */
    public static void setDeferredPromotionCode(String code) {
        deferredPromotionCode = code;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final AppLinkData data = deferredPromotionCode != null ? new AppLinkData(deferredPromotionCode) : null;
        // Answers on the main looper, unlike the SDK, which calls the handler from a background
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(data));
    }

    public String getPromotionCode() {
        return promotionCode;
    }
}
