// Stand-in for the Google Play billing helper's inventory (com.example.android.iap.util.Inventory):
// the SKUs the account owns.
package com.example.android.iap.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Inventory {
    private final List<String> owned;

    Inventory(Collection<String> owned) {
        this.owned = new ArrayList<>(owned);
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
