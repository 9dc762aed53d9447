// Stand-in for the Google Play billing helper's purchase (com.example.android.iap.util.Purchase).
package com.example.android.iap.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
