package com.dralerix.melteno.template;

import com.example.android.iap.util.Purchase;

/**
 * Receives purchase and restore outcomes; a failure reports only the transaction and product ids,
 * never a Purchase object.
 */
public interface DDIapCallback {
    /**
     * Called to notify that an asynchronous purchase has finished. Parameter
     * is a #Purchase object.
     **/
    void onIabPurchaseFinished(Purchase result);

    /**
     * Called to notify that an asynchronous purchase failed.
     **/
    void onIabPurchaseFailed(String transactionID, String productId);

    /**
     * Called to notify that an asynchronous restore has finished. Parameter
     * is an array of strings.
     **/
    void onIabRestoreFinished(String[] result);
}
