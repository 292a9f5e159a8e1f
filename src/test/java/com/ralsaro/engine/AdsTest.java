/*
 * Drives EngineActivity's ad, Tapjoy and analytics entry points as the engine would, and checks
 * the results two ways. The engine's calls are read from the "game" log, and the SDKs' lines from
 * their own log tags. Private handlers and their fields are reached by reflection. Most tests call
 * startServices first, since the ad backends only come up with initServices.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdsTest extends EngineCase {
	/**
	 * Keeps only the ad callbacks, in order and with repeats, so assertions see the exact sequence
	 * of ad results.
	 */
	static List<String> adCalls() {
		List<String> calls = new ArrayList<String>();
		for (String line : game()) {
			if (line.startsWith("nativeAd")) {
				calls.add(line);
			}
		}
		return calls;
	}

	/**
	 * Idles the main looper after the request so anything it posted there has run before the test
	 * goes on.
	 */
	static void showInterstitial() {
		EngineActivity.adShowInterstitial();
		idle();
	}

	/**
	 * Returns whether the activity consumed the key; the test expects true both when it closes a
	 * Chartboost interstitial and when it passes the key on to the game.
	 */
	boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void interstitialsShowAdMobFirstElseChartboost() throws Exception {
		startServices();
		EngineActivity.adCacheInterstitial();
		idle();
		showInterstitial();  // AdMob
		showInterstitial();  // AdMob reloads, the cached Chartboost shows until the back key
		assertTrue(back());
		showInterstitial();  // the reloaded AdMob
		showInterstitial();  // AdMob reloads, no Chartboost cached
		// Traced: the first show is AdMob (succeeded, dismissed); the second is Chartboost,
		// succeeded and then dismissed by the back key; the third is AdMob again (succeeded,
		// dismissed); the fourth finds AdMob reloading and nothing cached, so it fails. That gives
		// seven calls.
		assertEquals(Arrays.asList("nativeAdSucceeded", "nativeAdDismissed", "nativeAdSucceeded", "nativeAdDismissed",
				"nativeAdSucceeded", "nativeAdDismissed", "nativeAdFailed"), adCalls());

		// with no Chartboost showing, the back key goes to the game
		assertTrue(back());
		awaitGame("nativeKey down 4");
		// The back key reaches the engine on the GL thread, hence the wait. A count of one shows
		// the earlier back press, which closed Chartboost, was not also passed to the game.
		assertEquals(1, Collections.frequency(game(), "nativeKey down 4"));
	}

	@Test
	public void aVideoAdIsReportedOnTheNextFrame() throws Exception {
		startServices();
		assertTrue(EngineActivity.isVideoAdCached());
		// Asking twice still reports nativeAdVideoCached only once, as the expected list below
		// shows.
		assertTrue(EngineActivity.isVideoAdCached());
		EngineActivity.playVideoAd();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// With views no longer completed, the next play ends unfinished and is reported as
		// canceled.
		VunglePub.getInstance().setViewsCompleted(false);
		EngineActivity.playVideoAd();
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeAdVideoCached", "nativeAdVideoShown", "nativeAdVideoCanceled"), adCalls());
		List<String> frames = game().subList(game().indexOf("nativeAdVideoCached") + 1, game().size());
		// Each video result is delivered in the frame after the play, right after that frame's
		// nativeRender, not when playVideoAd is called.
		assertEquals(Arrays.asList("nativeRender", "nativeAdVideoShown", "nativeRender", "nativeRender", "nativeAdVideoCanceled"), frames);

		// the SDK reports a completed ad as a view and again as its end, with a frame between
		EventListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mVideoAdHandler"), "vungleListener");
		listener.onVideoView(true, 15000, 15000);
		renderer.onDrawFrame(null);
		listener.onAdEnd(true, false);
		renderer.onDrawFrame(null);
		// The view and the end of one completed ad add a single nativeAdVideoShown, raising the
		// count from one to two.
		assertEquals(2, Collections.frequency(adCalls(), "nativeAdVideoShown"));
		// the played ad was the cached one; with no other ready, none is reported cached
		ReflectionHelpers.setField(VunglePub.getInstance(), "mInited", false);
		assertFalse(EngineActivity.isVideoAdCached());
	}

	@Test
	public void theBannerShowsAtTheMarginsSideAndHides() throws Exception {
		// Banners must be allowed before services start, since mAdHandler is read after
		// startServices.
		EngineActivity.mConfig.mAllowBannerAd = true;
		startServices();
		AdHandler banner = ReflectionHelpers.getField(activity, "mAdHandler");
		LinearLayout layout = ReflectionHelpers.getField(banner, "mLinearLayout");
		assertFalse(banner.isVisible());

		EngineActivity.adShow();
		idle();
		assertTrue(banner.isVisible());
		// EngineCase resets the ad position to Bottom, so the first show uses bottom gravity.
		assertEquals(Gravity.BOTTOM, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		// the banner is a 320x50 dp strip, not the whole screen (xxhdpi: 3 px a dp)
		View strip = ReflectionHelpers.getField(banner, "mMoPubView");
		assertEquals(150, strip.getHeight());
		EngineActivity.adHide();
		idle();
		assertFalse(banner.isVisible());

		// A Y margin of 0 puts the banner at the top; a margin of 20 moves it back to the bottom
		// on the next show.
		EngineActivity.AdSetMarginY(0);
		EngineActivity.adShow();
		idle();
		assertEquals(Gravity.TOP, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		EngineActivity.adHide();
		EngineActivity.AdSetMarginY(20);
		EngineActivity.adShow();
		idle();
		assertEquals(Gravity.BOTTOM, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
	}

	@Test
	public void tapjoyActionsReachTapjoyUnderTheirPlacementId() throws Exception {
		startServices();
		EngineActivity.tapjoyActionComplete("cyberswiper_tj_level1completed");
		EngineActivity.tapjoyActionComplete("unknown_action");
		// Only mapped action names reach Tapjoy, as their placement id after the connect made at
		// startup; an unknown name is logged under TAPJOY and sent nowhere.
		assertEquals(Arrays.asList("connect YOUR_TAPJOY_APP_ID", "actionComplete YOUR_TAPJOY_PLACEMENT_ID"), logs("Tapjoy"));
		assertEquals(Collections.singletonList("Can't find api id for unknown_action"), logs("TAPJOY"));
	}

	@Test
	public void analyticsHitsGoThroughTheConfiguredTracker() {
		// Runs without startServices, so the tracker works before initServices. The event maps to
		// category ec=menu, action ea=play, label el=level1 and value ev=3.
		EngineActivity.gaLogEvent("menu", "play", "level1", 3);
		// The timing maps to category utc=load, time utt=1500, variable utv=assets and label
		// utl=start.
		EngineActivity.gaLogTiming("load", 1500, "assets", "start");
		assertEquals(Arrays.asList(
				"hit for YOUR_GOOGLE_ANALYTICS_TRACKING_ID: {&ea=play, &ec=menu, &el=level1, &ev=3, &t=event}",
				"hit for YOUR_GOOGLE_ANALYTICS_TRACKING_ID: {&t=timing, &utc=load, &utl=start, &utt=1500, &utv=assets}"), logs("GAv4"));
	}
}
