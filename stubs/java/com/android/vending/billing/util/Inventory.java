// Stand-in for the in-app billing util (not served by the registries here): what a query found.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
    public SkuDetails getSkuDetails(String sku) { return mSkuDetails.get(sku); }
}
