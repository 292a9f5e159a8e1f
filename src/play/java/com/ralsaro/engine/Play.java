package com.ralsaro.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as the Android host would, under Robolectric: launches EngineActivity, plays the
 * GL thread's part for the renderer, sends one touch and one key, then closes the activity. The
 * log, the stand-in engine's lines (tag "game") among it, goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class Play {
	/**
	 * Runs the test as a plain program; each failure's trace goes to stderr and the exit code is
	 * 1.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Play.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The GL thread is not a daemon, so the process ends here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws InterruptedException {
		// Set before the activity starts, so the launch's own log lines are printed too.
		ShadowLog.stream = System.out;
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();

		// Robolectric has no GL surface, so the renderer's callbacks are called here by hand with
		// a null GL.
		GameRenderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		// The surface size in pixels is the screen size times ViewScale.
		renderer.onSurfaceChanged(null, (int) (EngineActivity.ScreenWidth * EngineActivity.ViewScale), (int) (EngineActivity.ScreenHeight * EngineActivity.ViewScale));
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(null);
		}

		long now = SystemClock.uptimeMillis();
		activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 100f, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// touches and keys reach the engine on the GL thread
		Thread.sleep(500);
		// Runs what the engine posted back to the main thread during the wait.
		shadowOf(Looper.getMainLooper()).idle();

		// Tears down in lifecycle order, so the activity's pause, stop and destroy handlers all
		// run.
		controller.pause().stop().destroy();
	}
}
