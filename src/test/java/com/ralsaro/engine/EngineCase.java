package com.ralsaro.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.ralsaro.game.AppConfig;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Launches EngineActivity for each test, with the static state of earlier tests reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public abstract class EngineCase {
	ActivityController<EngineActivity> controller;
	EngineActivity activity;
	GameRenderer renderer;

	@Before
	public void launch() {
		// Statics outlive a test in the same JVM, so each one is reset before the activity
		// launches.
		EngineActivity.mConfig = AppConfig.CreateConfig();
		EngineActivity.sExited = false;
		EngineActivity.sAdPosition = EngineActivity.AdPosition.Bottom;
		EngineActivity.resetVideoAdShown();
		// The renderer's static flags start as they would in a fresh process.
		GameRenderer.firstCreated = true;
		ReflectionHelpers.setStaticField(GameRenderer.class, "firstChange", true);
		GameRenderer.authorizePlayer = false;
		GameRenderer.callInitServices = false;
		// Restores count from 1, so startServices can wait for restore 1.
		ReflectionHelpers.setStaticField(GoogleIAP.class, "RestoreCode", 1);
		// Clears the store's paid and listed items, so tests add only their own.
		IabHelper.Store.clear();
		VunglePub.getInstance().setViewsCompleted(true);
		// Cleared so that game() holds only this test's lines.
		ShadowLog.clear();
		controller = Robolectric.buildActivity(EngineActivity.class).setup();
		activity = controller.get();
		renderer = ReflectionHelpers.getField(activity, "mRenderer");
	}

	/**
	 * initServices as the program runs it: the frame after introFinished posts it to the main
	 * thread. Waits for GoogleIAP's first inventory query, which reaches the engine as restore 1.
	 */
	void startServices() throws InterruptedException {
		EngineActivity.introFinished();
		renderer.onDrawFrame(null);
		idle();
		awaitGame("nativeRestoreSucceeded 1");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** What the stand-in engine was called with, in order. */
	static List<String> game() {
		return logs("game");
	}

	/** Waits for a call that reaches the engine on the GL thread. */
	static void awaitGame(String line) throws InterruptedException {
		// Polls every 10 ms for up to 5 s before failing with what arrived.
		for (long end = System.currentTimeMillis() + 5000; !game().contains(line); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				fail("the engine never got '" + line + "': " + game());
			}
		}
	}
}
