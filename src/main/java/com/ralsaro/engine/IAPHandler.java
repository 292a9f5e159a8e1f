/*
 * Contract for a purchase backend keyed by feature names: created with the feature list, given the
 * activity's lifecycle and results, then asked to buy, restore, check ownership, and report prices
 * and currency.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;

/** An in-app purchase backend, driven by EngineActivity. */
public interface IAPHandler
{
	void onCreate(Context context, String[] features);
	void onPause();
	void onResume();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onDestroy();
	void purchase(String featureName);
	boolean isPurchased(String featureName);
	float getIAPValue(String featureName);
	void restorePurchases();
	String getCurrency();
}
