/*
 * Shows a MoPub banner inside a full-screen linear layout laid over the activity, and forwards
 * interstitial callbacks to the engine. onCreate must run first, because it builds the layout,
 * adds the banner and starts loading. show and hide then post view changes to the engine's job
 * handler; each one attaches or detaches the banner and changes its visibility together, so
 * isVisible matches whether the banner is in the layout.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MopubAds extends AdHandler implements MoPubInterstitial.InterstitialAdListener {

	private MoPubView mMoPubView;
	private LinearLayout mLinearLayout;

	private MoPubInterstitial mInterstitial = null;

	private String mAdId = "";

	public MopubAds(String ad_id){
		mAdId = ad_id;
	}
	
	@Override
	public void onCreate(Activity activity, int gravity) {

		mMoPubView = new MoPubView(activity);

		mLinearLayout = new LinearLayout(activity);
		// The match-parent layout covers the whole screen, so its gravity alone decides where the
		// wrap-content banner sits.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mLinearLayout.setGravity(gravity);

		activity.addContentView(mLinearLayout, params);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mLinearLayout.addView(mMoPubView, params);

		mMoPubView.setAdUnitId(mAdId);

		mMoPubView.loadAd();

	}

	@Override
	public void show() {

		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The banner is added again here because hide removes it from the layout; the
					// visibility check keeps it from being added twice.
					if (mMoPubView.getVisibility() != View.VISIBLE) {
						mMoPubView.setVisibility(View.VISIBLE);
						mLinearLayout.addView(mMoPubView);
						// Horizontal centering is combined with the engine's ad position: Top
						// gives CENTER|TOP, anything else CENTER|BOTTOM. This replaces the gravity
						// passed to onCreate.
						int res = Gravity.CENTER;
						if (EngineActivity.sAdPosition == EngineActivity.AdPosition.Top)
							res |= Gravity.TOP;
						else
							res |= Gravity.BOTTOM;

						mLinearLayout.setGravity(res);

					}

				} catch (Exception e) {
					Log.i("Ad Exception", e.toString());
				}
			}
		});
	}

	@Override
	public void hide() {

		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mMoPubView.getVisibility() == View.VISIBLE) {
						mMoPubView.setVisibility(View.GONE);
						mLinearLayout.removeView(mMoPubView);
					}
				} catch (Exception e) {
					Log.i("Ad Exception", e.toString());
				}
			}
		});
	}

	public void cacheInterstitial() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				
			
			}
		});
	}

	public void showInterstitial() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onDestroy() {
		mMoPubView.destroy();
	}

	/**
	 * Checks for null, so it can be called before onCreate.
	 */
	@Override
	public boolean isVisible() {
		return mMoPubView != null && mMoPubView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		EngineActivity.adInterstitialFailed();
		Log.i("INTERSTITIAL", "FAILED");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		EngineActivity.adInterstitialSucceeded();
		Log.i("INTERSTITIAL", "SUCCEEDED (mopub)");
	}

	/**
	 * A click is reported to the engine as a dismissal.
	 */
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		EngineActivity.adInterstitialDismissed();
		Log.i("INTERSTITIAL", "CLICKED (mopub)");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		EngineActivity.adInterstitialDismissed();
		Log.i("INTERSTITIAL", "DISMISSID (mopub)");
	}

}
