// Stand-in for the in-app billing util IabHelper (not served by the registries here), with an
// in-memory store that answers unpaid: it lists no items, owns none, and a purchase is cancelled,
// unless a test's own call to Store lists an item or makes it paid. Setup and consumption succeed.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /** The store's records. Only tests call its methods. */
    public static final class Store {
        private static final Map<String, SkuDetails> sListed = new HashMap<String, SkuDetails>();
        private static final Set<String> sPaid = new HashSet<String>();
        private static final Set<String> sOwned = new HashSet<String>();
        private static boolean sQueriesFail = false;

        public static synchronized void list(String sku, long priceAmountMicros, String currencyCode) {
            sListed.put(sku, new SkuDetails(priceAmountMicros, currencyCode));
        }

        /** The next purchase of the sku is paid. */
        public static synchronized void pay(String sku) {
            sPaid.add(sku);
        }

        public static synchronized void failQueries(boolean fail) {
            sQueriesFail = fail;
        }

        public static synchronized boolean owns(String sku) {
            return sOwned.contains(sku);
        }

        public static synchronized void clear() {
            sListed.clear();
            sPaid.clear();
            sOwned.clear();
            sQueriesFail = false;
        }
    }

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

    public static class IabAsyncInProgressException extends Exception {
    }

    /**
     * Both arguments are ignored. Unlike the real helper, this stub binds no billing service and
     * checks no purchase signature against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {}

    public void enableDebugLogging(boolean enable) {}

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        IabResult result;
        synchronized (Store.class) {
            if (Store.sQueriesFail) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory.");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                for (String sku : Store.sOwned) {
                    inventory.mPurchases.put(sku, new Purchase(sku, ""));
                }
                if (querySkuDetails && moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        if (Store.sListed.containsKey(sku)) {
                            inventory.mSkuDetails.put(sku, Store.sListed.get(sku));
                        }
                    }
                }
            }
        }
        // The listener is called at once on the caller's thread, whereas the real helper queries
        // on a background thread and posts the answer back. This stub never throws
        // IabAsyncInProgressException.
        listener.onQueryInventoryFinished(result, inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        IabResult result;
        Purchase purchase = null;
        synchronized (Store.class) {
            if (Store.sOwned.contains(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
            } else if (Store.sPaid.remove(sku)) {
                Store.sOwned.add(sku);
                purchase = new Purchase(sku, extraData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        synchronized (Store.class) {
            Store.sOwned.remove(purchase.getSku());
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /**
     * Always false in this stub, because the purchase flow answers its listener directly rather
     * than through onActivityResult. The real helper returns true for its own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {}
}
