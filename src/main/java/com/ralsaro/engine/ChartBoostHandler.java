/*
 * Wraps the Chartboost SDK's static calls for one activity: the constructor starts the SDK with
 * the app credentials, installs a delegate and passes on onCreate, and the other lifecycle methods
 * forward start, stop, destroy and the back key. Interstitials are cached and shown under one
 * fixed location. The delegate turns display, dismissal and load failure into EngineActivity's
 * three interstitial callbacks.
 */
package com.ralsaro.engine;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

/** Chartboost interstitials; the SDK's results reach native code as MopubAds' listener does. */
public class ChartBoostHandler
{
	/**
	 * Caching and showing both use this one name, so a show asks for the location that was cached.
	 */
	private static final String LOCATION = "Default";

	private final Activity mActivity;

	private final ChartboostDelegate mDelegate = new ChartboostDelegate() {
		@Override
		public void didDisplayInterstitial(String location) {
			EngineActivity.adInterstitialSucceeded();
		}

		@Override
		public void didDismissInterstitial(String location) {
			EngineActivity.adInterstitialDismissed();
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBImpressionError error) {
			EngineActivity.adInterstitialFailed();
		}
	};

	public ChartBoostHandler(Activity activity, String appId, String appSignature)
	{
		mActivity = activity;
		Chartboost.startWithAppId(activity, appId, appSignature);
		Chartboost.setDelegate(mDelegate);
		Chartboost.onCreate(activity);
	}

	public void onStart() { Chartboost.onStart(mActivity); }
	public void onStop() { Chartboost.onStop(mActivity); }
	public void onDestroy() { Chartboost.onDestroy(mActivity); }

	/** Returns whether the SDK used the back key, closing an interstitial. */
	public boolean onBackPressed() { return Chartboost.onBackPressed(); }

	public void cacheInterstitial() { Chartboost.cacheInterstitial(LOCATION); }
	public void showInterstitial() { Chartboost.showInterstitial(LOCATION); }
}
