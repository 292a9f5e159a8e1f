/*
 * Wraps the Vungle publisher SDK singleton. The constructor initialises it and registers a
 * listener that tells the engine whether each ad was fully viewed. isCachedAvailable polls the SDK
 * and notifies the engine when an ad becomes playable, and playAd clears that state.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VideoAdHandler {

	final VunglePub vunglePub = VunglePub.getInstance();

	private boolean mIsCachedAvailable = false;

	private final EventListener vungleListener = new EventListener() {

		@Override
		public void onAdEnd(boolean wasSuccessfulView,
				boolean wasCallToActionClicked) {

			if (wasSuccessfulView) {
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=true");

				EngineActivity.videoAdShown(true);
			} else {
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=false");
				EngineActivity.videoAdShown(false);
			}

		}

		@Override
		public void onAdStart() {

		}

		@Override
		public void onAdUnavailable(String reason) {

		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {

		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {

			// the view is reported to the engine once, by onAdEnd
			Log.i("VIDEO_AD", "onVideoView() isCompletedView=" + isCompletedView);
		}

	};

	public VideoAdHandler(Context context, String vungle_id) {

		// Initialize the Vungle Publisher SDK
		vunglePub.init(context, vungle_id);

		vunglePub.setEventListeners(vungleListener);

	}

	/**
	 * Lifecycle calls are forwarded unchanged to the SDK.
	 */
	public void onPause() {
		vunglePub.onPause();
	}

	public void onResume() {
		vunglePub.onResume();
	}

	public void playAd() {
		mIsCachedAvailable = false;
		vunglePub.playAd();

	}

	/**
	 * The SDK is queried only while no ad is known to be cached. The engine is notified once per
	 * change from unavailable to available, and because playAd resets the flag, the next playable
	 * ad is announced again.
	 */
	public boolean isCachedAvailable() {

		if (!mIsCachedAvailable) {

			mIsCachedAvailable = vunglePub.isAdPlayable();

			

			if (mIsCachedAvailable) {

				
				EngineActivity.nativeAdVideoCached();
			}

		}

		return mIsCachedAvailable;
	}

}
