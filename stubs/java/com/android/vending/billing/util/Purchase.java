// Stand-in for the in-app billing util (not served by the registries here): an owned item.
package com.android.vending.billing.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() {
        return "Purchase(" + mSku + ")";
    }
}
