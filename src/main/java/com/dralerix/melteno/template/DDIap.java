/*
 * Wraps IabHelper setup, purchases and inventory queries behind one shared instance. onCreate must
 * come first: it builds the helper and starts asynchronous setup. Only a successful setup sets
 * billingSupported, registers the purchases-changed receiver and reads the inventory. ownedSkus
 * holds the owned SKUs from nonConsumedSkus: inventory queries rebuild it, a non-consumed purchase
 * adds to it, and isNoAD reads it. Every result reaches the game through the public callback
 * field, which must be set before purchase or restore is called.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.android.iap.util.IabBroadcastReceiver;
import com.example.android.iap.util.IabHelper;
import com.example.android.iap.util.IabResult;
import com.example.android.iap.util.Inventory;
import com.example.android.iap.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing for the bridges: purchase and restore each end in exactly one call of
 * callback. The non-consumed SKUs (the no-ad one) stay owned; any other SKU is consumed once
 * bought, so it can be bought again.
 */
public class DDIap {

    /**
     * Request code the purchase flow is launched with; its result comes back through
     * onActivityResult, which passes it to the helper.
     */
    static final int RC_REQUEST = 10001;

    private static DDIap instance = null;

    public DDIapCallback callback = null;

    private Activity activity;
    private IabHelper helper;
    private List<String> nonConsumedSkus = new ArrayList<String>();
    /**
     * Stays false until setup succeeds. While it is false, purchase and restore answer at once
     * without touching the helper, and onResume skips the query.
     */
    private boolean billingSupported = false;
    private final List<String> ownedSkus = new ArrayList<String>();

    public static synchronized DDIap getInstance() {
        if (instance == null) {
            instance = new DDIap();
        }
        return instance;
    }

    public void onCreate(final Activity activity, final IabBroadcastReceiver.IabBroadcastListener listener, String base64EncodedPublicKey, List<String> nonConsumedSkus) {
        this.activity = activity;
        this.nonConsumedSkus = nonConsumedSkus;
        helper = new IabHelper(activity, base64EncodedPublicKey);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The receiver is registered only on success, so a failed setup listens for no
                // purchase broadcasts. The inventory read here fills ownedSkus without calling
                // back, because restore is false.
                billingSupported = result.isSuccess();
                if (billingSupported) {
                    activity.registerReceiver(new IabBroadcastReceiver(listener), new IntentFilter(IabBroadcastReceiver.ACTION));
                    queryInventory(false);
                }
            }
        });
    }

    /** Purchases may have changed while the game was away: read them again. */
    public void onResume() {
        if (billingSupported) {
            queryInventory(false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    /** True when a non-consumed SKU is owned. */
    public boolean isNoAD() {
        // Reads false until an inventory query or a purchase has added a non-consumed SKU, so it
        // can be false before the first query finishes.
        return !ownedSkus.isEmpty();
    }

    public void purchase(final String sku) {
        if (!billingSupported) {
            callback.onIabPurchaseFailed(sku, "Billing is not supported");
            return;
        }
        helper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (!result.isSuccess()) {
                    callback.onIabPurchaseFailed(sku, result.getMessage());
                } else if (nonConsumedSkus.contains(sku)) {
                    ownedSkus.add(sku);
                    callback.onIabPurchaseFinished(purchase);
                } else {
                    // Any other SKU is consumed before success is reported, so it can be bought
                    // again. A failed consume is reported as a failed purchase.
                    helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if (result.isSuccess()) {
                                callback.onIabPurchaseFinished(purchase);
                            } else {
                                callback.onIabPurchaseFailed(sku, result.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /** Reports the owned non-consumed SKUs. */
    public void restore() {
        if (!billingSupported) {
            callback.onIabRestoreFinished(new String[0]);
            return;
        }
        queryInventory(true);
    }

    private void queryInventory(final boolean restore) {
        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    // The list is rebuilt only when the query succeeds. After a failed query it
                    // keeps its earlier contents, and a restore reports those.
                    ownedSkus.clear();
                    for (String sku : nonConsumedSkus) {
                        if (inv.hasPurchase(sku)) {
                            ownedSkus.add(sku);
                        }
                    }
                }
                if (restore) {
                    callback.onIabRestoreFinished(ownedSkus.toArray(new String[0]));
                }
            }
        });
    }
}
