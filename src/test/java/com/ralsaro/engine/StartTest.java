/*
 * Robolectric tests that drive EngineActivity through the activity, controller and renderer of the
 * EngineCase base class. Each test checks, in order, the native engine calls that game() records,
 * covering start-up, the renderer's init, resize and render steps, the small-surface alert, and
 * the forwarding of input.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class StartTest extends EngineCase {
	@Test
	public void startsFullScreenInLandscapeAndReachesTheEngine() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1920, EngineActivity.ScreenWidth);
		assertEquals(1080, EngineActivity.ScreenHeight);
		// 250/480 is about 0.5208, and the 1e-4 tolerance allows for float rounding.
		assertEquals(250f / 480, EngineActivity.ViewScale, 1e-4);
		assertTrue(activity.getGLView() instanceof GameSurfaceView);
		assertTrue(new File(activity.getApplicationInfo().dataDir, "cacert.pem").isFile());

		controller.pause().stop().destroy();
		// Comparing the whole list shows that pausing recorded no native call, while stop and
		// destroy each recorded one.
		assertEquals(Arrays.asList("nativeStart", "nativeStop", "nativeDestroy"), game());
	}

	@Test
	public void renderLoopInitsResizesAndRendersThenStartsServicesOnce() throws Exception {
		renderer.onSurfaceCreated(null, null);
		// The width is 999 and the height 562, yet the expected record below lists the height
		// first.
		renderer.onSurfaceChanged(null, 999, 562);
		EngineActivity.PlayerAuthorized();
		EngineActivity.introFinished();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		idle();

		String apk = activity.getPackageManager().getApplicationInfo("com.ralsaro.cyberswiper", 0).sourceDir;
		assertEquals(Arrays.asList("nativeStart", "nativeInit " + apk + " " + activity.getFilesDir() + "  assets=yes",
				"nativeResize 562 999", "nativePlayerAuthorized", "nativeRender", "nativeRender"), game().subList(0, 6));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Two frames were drawn but exactly one connect is logged.
		assertEquals(Collections.singletonList("connect YOUR_TAPJOY_APP_ID"), logs("Tapjoy"));
	}

	@Test
	public void smallSurfaceAlertsOnceAndASecondSurfaceExits() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 400, 300);
		renderer.onSurfaceChanged(null, 800, 600);
		idle();
		assertEquals("Small Resolution", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Three entries show that the second resize, to 800x600, reached no native call.
		assertEquals(3, game().size());
		assertTrue(game().get(1).startsWith("nativeInit "));
		assertEquals("nativeResize 300 400", game().get(2));

		renderer.onSurfaceCreated(null, null);
		assertTrue(EngineActivity.sExited);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchesAndKeysReachTheEngineOnTheGlThread() throws Exception {
		long now = SystemClock.uptimeMillis();
		assertTrue(activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200f, 100f, 0)));
		// With ViewScale about 0.5208, this expects "nativeTouch 0 2 104.2 52.1". 2 is the value
		// of ACTION_MOVE, and Locale.US keeps a dot as the decimal separator.
		awaitGame(String.format(Locale.US, "nativeTouch 0 2 %.1f %.1f", 200 * EngineActivity.ViewScale, 100 * EngineActivity.ViewScale));

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		awaitGame("nativeKey up 66");
	}

	@Test
	public void volumeKeysAreLeftToTheSystem() throws Exception {
		// Returning false hands the volume and mute keys back to the system. The letter key
		// returns true and reaches the engine as 29, the value of KEYCODE_A, just as 66 below is
		// KEYCODE_ENTER.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MUTE)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// the GL thread runs its queue in order, so nothing came before this key
		awaitGame("nativeKey down 29");
		assertEquals(Arrays.asList("nativeStart", "nativeKey down 29"), game());
	}
}
