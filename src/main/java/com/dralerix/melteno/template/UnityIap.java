/*
 * Connects the game's purchase and restore requests to the DDIap billing singleton and reports the
 * outcomes through UnityMessenger. purchase and restore post a Runnable to the game handler. That
 * Runnable first shows a waiting message taken from the handler's Activity resources, then starts
 * the billing action. The callback installed in onCreate dismisses that progress display and
 * forwards each result, so results are only forwarded after onCreate has run.
 */
package com.dralerix.melteno.template;

import android.app.Activity;

import com.example.android.iap.util.IabBroadcastReceiver;
import com.example.android.iap.util.Purchase;
import com.tp.android.crazydentist2match3game.R;

import java.util.Arrays;
import java.util.List;

public class UnityIap {
    /**
     * These SKUs are handed to DDIap.onCreate as not consumed. Arrays.asList gives a fixed-size
     * list, so add or remove on it throws.
     */
    public List<String> nonConsumedSkus = Arrays.asList("solitariemania.noad");

    private UnityIap() {
    }

    public static final UnityIap getInstance() {
        return SingletonUnityIap.INSTANCE;
    }

    public static boolean isIAPNoAD() {
        return DDIap.getInstance().isNoAD();
    }

    public static boolean isIAPSupported() {
        return DDIap.getInstance().isBillingSupported();
    }

    public static void purchase(final String sku) {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The handler is cast to Activity to read the string resource, so it must also be
                // an Activity or a ClassCastException is thrown.
                DDJni.showProgress(((Activity) act).getString(R.string.tip_waiting));
                DDIap.getInstance().purchase(sku);
            }
        };
        act.loadHandlerPostMethod(r);
    }

    public static void restore() {
        PubShareService pubService = PubShareService.getInstance();
        GameHandlerInterface act = pubService.getGameHandler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DDJni.showProgress(((Activity) act).getString(R.string.tip_waiting));
                DDIap.getInstance().restore();
            }
        };
        act.loadHandlerPostMethod(r);
    }

    public void onCreate(Activity activity, IabBroadcastReceiver.IabBroadcastListener listener, String base64EncodedPublicKey) {

        // Every branch dismisses progress first, balancing the showProgress call made in purchase
        // or restore.
        DDIap.getInstance().callback = new DDIapCallback() {

            @Override
            public void onIabRestoreFinished(String[] skus) {
                //send callback function products restored
                DDJni.dismissProgress();
                UnityMessenger.onProductRestoreSucceeded(skus);
            }

            @Override
            public void onIabPurchaseFinished(Purchase purchase) {
                //send callback function product purchased successfully
                DDJni.dismissProgress();
                UnityMessenger.onProductPurchaseSucceeded(purchase.getSku());
            }

            @Override
            public void onIabPurchaseFailed(String sku, String message) {
                DDJni.dismissProgress();
                // The game receives the sku as the failure payload.
                UnityMessenger.onProductPurchaseFailed(sku);
            }
        };
        DDIap.getInstance().onCreate(activity, listener, base64EncodedPublicKey, nonConsumedSkus);
    }

    public void onResume() {
        DDIap.getInstance().onResume();
    }

    private static class SingletonUnityIap {
        private static final UnityIap INSTANCE = new UnityIap();
    }

}
