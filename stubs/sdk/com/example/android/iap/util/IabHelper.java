// Stand-in for the Google Play billing helper (com.example.android.iap.util.IabHelper), with no
// Play Store behind it: setup succeeds, the account owns only what a test or the start's script
// put in ownedSkus, and a purchase flow ends unpurchased unless the SKU is owned there. Every
// answer comes on the main looper.
package com.example.android.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

    /** The billing service's record of what the account owns: only tests and scripts add to it. */
    public static final Set<String> ownedSkus = new LinkedHashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requestCode;
    private String pendingSku;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * The key is ignored here; the real helper keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(true, "Billing ready")));
    }

    /**
     * This and later calls skip the setup check, unlike the real helper, which throws
     * IllegalStateException before setup finishes.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(true, "Owned items listed"), new Inventory(ownedSkus)));
    }

    /** Play's purchase screen answers through handleActivityResult: paid only for an owned SKU. */
    public void launchPurchaseFlow(Activity activity, final String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        handler.post(() -> handleActivityResult(requestCode, ownedSkus.contains(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || pendingListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK && ownedSkus.contains(pendingSku)) {
            listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(pendingSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid"), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(() -> {
            ownedSkus.remove(purchase.getSku());
            listener.onConsumeFinished(purchase, new IabResult(true, "Used up " + purchase.getSku()));
        });
    }
}
