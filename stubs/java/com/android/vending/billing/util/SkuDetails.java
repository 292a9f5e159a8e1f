// Stand-in for the in-app billing util (not served by the registries here): an item's listing.
package com.android.vending.billing.util;

import java.util.Locale;

public class SkuDetails {
    private final long mPriceAmountMicros;
    private final String mCurrencyCode;

    SkuDetails(long priceAmountMicros, String currencyCode) {
        mPriceAmountMicros = priceAmountMicros;
        mCurrencyCode = currencyCode;
    }

    public String getPrice() {
        // 990000 USD micros gives "0.99 USD".
        return String.format(Locale.US, "%.2f %s", mPriceAmountMicros / 1000000.0, mCurrencyCode);
    }

    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mCurrencyCode; }
}
