/*
 * Connects the engine to Google Play in-app billing through IabHelper. It sets up billing, queries
 * owned items and prices, runs purchase flows and consumes consumable items, and reports each
 * outcome to native code through EngineActivity. onCreate must run before any other call, because
 * it creates the helper and stores the feature list that every inventory query uses. Setup
 * finishes asynchronously and then calls init, which queues an inventory query on the engine's job
 * handler. The inventory listener fills the owned list, price list and currency that isPurchased,
 * getIAPValue and getCurrency read, and every listener returns early once onDestroy has nulled the
 * helper.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleIAP implements IAPHandler {

	private Context mContext;
	private String [] mFeatures = null;
	/**
	 * SKUs treated as consumables: they are consumed after purchase or when found in inventory,
	 * and isPurchased never reports them as owned.
	 */
	private String [] mConsumables;
	private final String mBase64PublicKey;
	private Activity mAcivity;
	private IabHelper mHelper;
	/**
	 * Code passed to the native restore callbacks. It starts at 1, and restorePurchases sets it to
	 * 2; because it is static and nothing resets it, every later inventory result in this process
	 * reports 2.
	 */
	private static int RestoreCode = 1;
	/**
	 * Billing response code for an item the account already owns; the purchase listener checks for
	 * it before any other case.
	 */
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/**
	 * SKU of the most recent purchase request, kept so the purchase listener can name the item
	 * when it gets no Purchase object; it is cleared once such an outcome is reported.
	 */
	private static String LastPurchased = "";

	/**
	 * Immutable pair of a SKU and its price in currency units, derived from the store's micro
	 * amounts.
	 */
	private class FeaturePrice {

		public FeaturePrice(String n, float p) {
			name = n;
			price = p;
		}

		public final String getName() {
			return name;
		}

		public float getPrice() {
			return price;
		}

		private final String name;
		private final float price;
	}

	/**
	 * Non-consumable SKUs found in inventory results, without duplicates; only the inventory
	 * listener adds to it, so a purchase made in this session shows here after a later inventory
	 * query.
	 */
	private List<String> mBoughtIAP = new ArrayList<String>();
	/**
	 * Prices per SKU from inventory results; each one is also written to shared preferences so
	 * getIAPValue can answer in a later session before the first query completes.
	 */
	private List<FeaturePrice> mPrices = new ArrayList<FeaturePrice>();
	private String mCurrency = "";
	/**
	 * Set only when billing setup succeeds; init does nothing until then.
	 */
	private boolean mSetupFinished = false;

	private static final String SHARED_IAP_DATA = "iap_data_google";

	static final int RC_REQUEST = 10001; // arbitrary code for the purchase
											// activity

	static final String TAG = "GOOGLE IAP";

	/**
	 * Stores the consumables, the public key later used to create the helper, and the activity
	 * that launches purchase flows; billing does not start until onCreate.
	 */
	public GoogleIAP(Activity activity, String[] consumable,
			final String base64PublicKey) {
		super();
		mConsumables = consumable;
		mBase64PublicKey = base64PublicKey;
		mAcivity = activity;
	}

	@Override
	public void onCreate(Context context, String[] features) {
		mContext = context;
		mFeatures = features;
		// Setup runs asynchronously, and its listener calls init only after a successful result,
		// so inventory is queried only once billing is usable.
		mHelper = new IabHelper(context, mBase64PublicKey);
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.w(TAG, "Problem setting up in-app billing: "
								+ result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					mSetupFinished = true;

					init();

				}

			});
		} catch (Exception e) {
			// Exceptions thrown by startSetup are logged and swallowed, so onCreate does not throw
			// from setup.
			Log.d(TAG, "exception:" + e);
		}
		mHelper.enableDebugLogging(EngineActivity.mConfig.DebugVersion);
	}

	/**
	 * Queues the first inventory query on the engine's job handler for every configured feature,
	 * with the true argument also requesting SKU details, which the listener reads for prices;
	 * before setup succeeds it does nothing.
	 */
	public void init() {

		if (mSetupFinished) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				public void run() {

					ArrayList<String> features = new ArrayList<String>();
					for (String feature : mFeatures) {
						features.add(feature);
					}

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we
					// own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					try {
						// If another asynchronous helper operation is still running, the query is
						// rejected and only logged, so no native restore callback fires for this
						// attempt.
						mHelper.queryInventoryAsync(true, features, null,
								mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.e(TAG, "Setup failed: " + e.getMessage());
						e.printStackTrace();
					}

				}

			});
		}

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			try {
				mHelper.handleActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				Log.d(TAG, "exception:" + e.toString());
			}
		}

	}

	@Override
	public void onDestroy() {
		if (mHelper != null)
			mHelper.disposeWhenFinished();
		// disposeWhenFinished lets a running operation complete; nulling the field is what makes
		// each pending listener return early.
		mHelper = null;

	};

	/**
	 * Starts the purchase flow for one SKU with request code RC_REQUEST and an empty payload, and
	 * the outcome arrives in mPurchaseFinishedListener. It requires onCreate to have run, since
	 * mHelper is used here without a null check.
	 */
	@Override
	public void purchase(String featureName) {
		// empty developer payload
		String payload = "";

		// Recorded before launching, so the listener can still name the SKU if Google Play returns
		// no Purchase.
		LastPurchased = featureName;
		
		try {
			mHelper.launchPurchaseFlow(mAcivity, featureName, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			// When another helper operation is in progress the flow is not launched and no native
			// callback is sent.
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only for a non-consumable SKU already listed in mBoughtIAP; a consumable always
	 * gives false.
	 */
	@Override
	public boolean isPurchased(String featureName) {
		Log.d(TAG, "isPurchased:" + featureName);
		Log.d(TAG, "bought array length:" + mBoughtIAP.size());
		for (int i = 0; i < mBoughtIAP.size(); i++)
			Log.d(TAG, "bought item:" + mBoughtIAP.get(i));
		if (!isConsumable(featureName)) {
			for (String feature : mBoughtIAP) {
				if (featureName.equals(feature)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Checks the in-memory price first, then the value saved by an earlier session, where -1 marks
	 * a SKU that was never priced and is mapped to 0. For example, a SKU whose store amount was
	 * 990000 micros returns 0.99, while an unknown SKU returns 0.
	 */
	@Override
	public float getIAPValue(String featureName) {
		for (FeaturePrice feature : mPrices) {
			if (featureName.equals(feature.getName())) {
				return feature.getPrice();
			}
		}

		SharedPreferences settings = mContext.getSharedPreferences(
				SHARED_IAP_DATA, 0);
		float res = settings.getFloat(featureName, -1.0f);
		if (res == -1.0f) {
			res = 0.0f;
		}
		return res;
	}

	/**
	 * Re-runs the same inventory query as init, but first sets RestoreCode to 2 so the native
	 * restore callbacks can tell this request from the initial one. It does nothing before
	 * onCreate.
	 */
	@Override
	public void restorePurchases() {

		if (mHelper != null) {
			RestoreCode = 2;
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				public void run() {

					ArrayList<String> features = new ArrayList<String>();
					for (String feature : mFeatures) {
						features.add(feature);
					}

					try {
						mHelper.queryInventoryAsync(true, features, null,
								mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.e(TAG, "Restore failed: " + e.getMessage());
						e.printStackTrace();
					}

				}

			});

		}

	}

	@Override
	public String getCurrency() {
		return mCurrency;
	}

	/**
	 * Serves both the initial query and restores. On failure it tells native code the restore
	 * failed. On success, for each configured feature, it consumes a consumable purchase, reports
	 * and records an owned non-consumable, and stores the price, then reports the restore as
	 * succeeded; native calls are queued onto the GL view's thread.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			Log.d(TAG, "Query inventory finished.");
			// mFeatures is checked as well, because the loop below iterates over it.
			if (mHelper == null || mFeatures == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.w(TAG, "Failed to query inventory: " + result);
				EngineActivity.getInstance().getGLView().queueEvent(new Runnable() {
					public void run() {
						EngineActivity.nativeRestoreFailed(RestoreCode);
					}
				});
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Get the recent purchases.
			for (final String feature : mFeatures) {

				Purchase purchase = inventory.getPurchase(feature);
				if (purchase != null) {
					// Consumables found in inventory are consumed without any native callback
					// here.
					if (isConsumable(purchase.getSku())) {
						try {
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					} else {
						EngineActivity.getInstance().getGLView()
								.queueEvent(new Runnable() {
									public void run() {
										// Owned non-consumables are reported as purchased on every
										// successful query, so the engine sees them again after
										// each restore.
										EngineActivity.nativePurchaseSucceeded(
												feature, 0);
									}
								});
						addBoughtItem(feature);
					}
				}

				SkuDetails detail = inventory.getSkuDetails(feature);
				if (detail != null) {
					detail.getPrice();
					Log.d(TAG, "feature:" + feature + " price:"
							+ detail.getPrice());
					// Converts micro units to currency units: 1990000 micros becomes 1.99.
					float price = detail.getPriceAmountMicros() / 1000000.0f;
					addPriceItem(feature, price);
					// The currency code comes from the first SKU that has details and is not
					// changed afterwards.
					if (mCurrency.length() == 0)
						mCurrency = detail.getPriceCurrencyCode();
				} else {
					Log.d(TAG, "detail is null for:" + feature);
				}
			}

			// Success is reported after the loop even when no feature had a purchase or details.
			EngineActivity.getInstance().getGLView().queueEvent(new Runnable() {
				public void run() {
					EngineActivity.nativeRestoreSucceeded(RestoreCode);
				}
			});

			Log.d(TAG, "Initial inventory query finished");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Handles cases in order: already owned, no Purchase object, failed result, payload check,
		// then success. The already-owned case is resolved by a fresh inventory query for
		// LastPurchased rather than from the Purchase argument.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				Log.d(TAG, "Already owned.");
				// The SKU is copied before LastPurchased is cleared, so the nested listener still
				// reports the right name.
				final String owned = LastPurchased;
				LastPurchased="";
				List<String> skus = new ArrayList<String>();
				skus.add(owned);
				try {
					// Queries purchases only, given the false argument, for that single SKU;
					// finding it counts as a successful purchase, anything else as a failure.
					mHelper.queryInventoryAsync(false, skus, null,
							new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(IabResult queryResult,
										Inventory inventory) {
									if (queryResult.isSuccess()
											&& inventory.getPurchase(owned) != null) {
										EngineActivity.nativePurchaseSucceeded(owned, 0);
									} else {
										Log.w(TAG, "Owned item not found in inventory: " + queryResult);
										EngineActivity.nativePurchaseFailed(owned, 0);
									}
								}
							});
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					EngineActivity.nativePurchaseFailed(owned, 0);
				}
				return;
			}
			
			// Without a Purchase there is no SKU to read, so the failure is reported for the last
			// requested feature.
			if (purchase == null) {
				EngineActivity.nativePurchaseFailed(LastPurchased, 0);
				LastPurchased="";
				return;
			}

			
			String featureName = purchase.getSku();
			
			if (result.isFailure()) {
				Log.w(TAG, "Error purchasing: " + result);
				EngineActivity.nativePurchaseFailed(featureName, 0);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.w(TAG, "Error purchasing. Authenticity verification failed.");
				EngineActivity.nativePurchaseFailed(featureName, 0);
				return;
			}

			Log.d(TAG, "Purchase successful.");
			
			// Success is reported before consumption starts, and a later consume failure is only
			// logged.
			EngineActivity.nativePurchaseSucceeded(featureName, 0);
			LastPurchased = "";

			// Consuming right away lets the same consumable be bought again.
			if (isConsumable(purchase.getSku())) {
				Log.d(TAG, "Purchase is consumable.");
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the outcome; the purchase was already reported to native code, so nothing more
		// happens here.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

			} else {
				Log.w(TAG, "Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		// the payload is not checked; every purchase is accepted
		return true;
	}

	/**
	 * Linear search of the consumable list; mConsumables must be non-null.
	 */
	private boolean isConsumable(String name) {
		boolean res = false;
		for (String feature : mConsumables) {
			if (name.equals(feature)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Appends the name only if it is absent, so repeated inventory queries do not duplicate owned
	 * SKUs.
	 */
	private void addBoughtItem(String name) {
		boolean canAdd = true;
		for (String feature : mBoughtIAP) {
			if (name.equals(feature)) {
				canAdd = false;
				break;
			}
		}
		if (canAdd) {
			mBoughtIAP.add(name);
		}
	}

	/**
	 * The persisted price is overwritten on each call, but the in-memory list keeps the first
	 * price added for a name, so getIAPValue returns that first value for the rest of the session.
	 */
	private void addPriceItem(String name, float price) {

		SharedPreferences settings = EngineActivity.getInstance()
				.getSharedPreferences(SHARED_IAP_DATA, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(name, price);
		editor.apply();

		boolean canAdd = true;
		for (FeaturePrice feature : mPrices) {
			if (name.equals(feature.getName())) {
				canAdd = false;
				break;
			}
		}
		if (canAdd) {
			mPrices.add(new FeaturePrice(name, price));
		}
	}

}
