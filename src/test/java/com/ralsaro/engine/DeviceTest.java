/*
 * Checks EngineActivity's device-facing static calls under Robolectric: the loading screen, music
 * across the activity lifecycle, scheduled notifications, sharing intents, vibration, network
 * type, app version, HTTP download and the exit dialog. Calls that post work to the main thread
 * are followed by idle() before the shadows are read. Notification scheduling, the browser and
 * mail intents, the network check and the version act at once.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralsaro.cyberswiper.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DeviceTest extends EngineCase {
	@Test
	public void theLoadingScreenShowsProgressUntilLoadingFinishes() {
		ProgressBar bar = ReflectionHelpers.getField(activity, "mLoadingBar");
		// The bar's parent is the loading layout whose attachment shows whether the loading screen
		// is up.
		ViewGroup layout = (ViewGroup) bar.getParent();
		assertTrue(layout.isAttachedToWindow());
		// Progress is a fraction scaled to the bar's 0 to 100 range: 0.25 gives 25 and 0.8 gives
		// 80.
		EngineActivity.setLoadingProgress(0.25f);
		idle();
		assertEquals(25, bar.getProgress());
		EngineActivity.setLoadingProgress(0.8f);
		idle();
		assertEquals(80, bar.getProgress());

		EngineActivity.loadFinished();
		idle();
		assertFalse(layout.isAttachedToWindow());
		// After loadFinished detaches the layout, further progress is ignored and the bar stays at
		// 80.
		EngineActivity.setLoadingProgress(0.9f);
		idle();
		assertEquals(80, bar.getProgress());
	}

	MediaPlayer player() {
		// Reaches the MediaPlayer through the music handler's private fields; it is null while the
		// activity is stopped.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mMusicPlayer"), "mMediaPlayer");
	}

	@Test
	public void musicPlaysPausesStopsAndReloadsWithTheActivity() {
		// Gives every source a 60000 ms duration and no preparation delay, so loading always
		// prepares.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a call in a state that does not allow it fails as on a device
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		EngineActivity.loadMusic("music.ogg");
		EngineActivity.startMusic();
		idle();
		assertTrue(player().isPlaying());
		EngineActivity.setVolume(0.3f);
		EngineActivity.pauseMusic();
		idle();
		assertFalse(player().isPlaying());
		// The volume set while playing is applied to the player and is still there after pausing.
		assertEquals(0.3f, shadowOf(player()).getLeftVolume(), 0);
		EngineActivity.startMusic();
		EngineActivity.stopMusic();
		idle();
		// A start and a stop in the same batch leave the music stopped, yet a later start plays
		// again.
		assertFalse(player().isPlaying());
		EngineActivity.startMusic();
		idle();
		assertTrue(player().isPlaying());
		// paused before the music is prepared, then started
		EngineActivity.loadMusic("music.ogg");
		EngineActivity.pauseMusic();
		idle();
		EngineActivity.startMusic();
		idle();
		assertTrue(player().isPlaying());

		MediaPlayer before = player();
		controller.pause().stop();
		assertNull(player());
		controller.restart();
		idle();
		// Stopping the activity drops the player, and restarting builds a new one instead of
		// reusing the old.
		assertNotSame(before, player());
		assertNotNull(player());
	}

	@Test
	public void notificationsAreScheduledOncePerMessagePostedAndCleared() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		SharedPreferences ids = activity.getSharedPreferences("shared_notification_preferences", 0);
		EngineActivity.scheduleNotification(60, "Lives are full", true, "");
		EngineActivity.scheduleNotification(120, "Come back", false, "");
		EngineActivity.scheduleNotification(90, "Lives are full", true, "");
		// Alarms are keyed by message: the second "Lives are full" replaces its alarm, so three
		// calls leave two alarms and two ids, with a different id for each message.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(2, ids.getAll().size());
		assertTrue(ids.getInt("Lives are full", -1) != ids.getInt("Come back", -1));

		ShadowAlarmManager.ScheduledAlarm fullAlarm = null;
		// Finds the alarm whose pending intent carries "Lives are full" in its message extra, to
		// fire it as the alarm manager would.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if ("Lives are full".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"))) {
				fullAlarm = alarm;
			}
		}
		alarms.fireAlarm(fullAlarm);
		idle();
		// The notification is posted through the application context's notification manager, and
		// only the fired message is posted.
		List<Notification> posted = shadowOf((NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Cyber Swiper", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Lives are full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_notification_grey, notification.getSmallIcon().getResId());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification opens EngineActivity.
		assertEquals(EngineActivity.class.getName(), tap.getComponent().getClassName());

		EngineActivity.scheduleNotification(60, "Lives are full", true, "");
		EngineActivity.clearNotification("Come back");
		// clearNotification removes one message's alarm and its stored id; clearAllNotification
		// then empties both.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(-1, ids.getInt("Come back", -1));
		EngineActivity.clearAllNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(ids.getAll().isEmpty());
	}

	@Test
	public void sharingOpensTheBrowserMailAndTextIntents() {
		EngineActivity.openURL("example.com/game");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/game", browser.getDataString());

		EngineActivity.sendMail("Score", "I scored 10");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I scored 10", mail.getStringExtra(Intent.EXTRA_TEXT));

		EngineActivity.sendTweet("Playing");
		// Unlike the browser and mail intents, the share intent appears only after the main looper
		// is idled.
		idle();
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", tweet.getType());
		assertEquals("Playing", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceStateVibrationNetworkAndVersion() {
		EngineActivity.vibrate();
		idle();
		// Each vibration lasts 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		// Only a mobile active network counts; Wi-Fi or no active network gives false.
		assertTrue(EngineActivity.isOnMobileNet());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertFalse(EngineActivity.isOnMobileNet());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(EngineActivity.isOnMobileNet());

		assertEquals(1, EngineActivity.getMajorVersion());
		assertEquals(0, EngineActivity.getMinorVersion());
		// Major and minor come from the package's versionName, read on each call: once it is
		// "3.12" they are 3 and 12.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "3.12";
		assertEquals(3, EngineActivity.getMajorVersion());
		assertEquals(12, EngineActivity.getMinorVersion());
	}

	@Test
	public void urlToBufferReturnsTheServedBytesOrNone() throws Exception {
		// Port 0 lets the system pick a free local port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] body = "level data".getBytes(StandardCharsets.UTF_8);
		server.createContext("/level", exchange -> {
			// The declared length matches the body, so the response ends exactly after "level
			// data".
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			EngineActivity.ByteData served = EngineActivity.urlToBuffer(base + "/level", 2000);
			// The text is built from the first length bytes, the count urlToBuffer reports.
			assertEquals("level data", new String(served.data, 0, served.length, StandardCharsets.UTF_8));
			// A path with no handler gets a 404 from the server, which urlToBuffer turns into a
			// buffer of length 0.
			assertEquals(0, EngineActivity.urlToBuffer(base + "/missing", 2000).length);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void messagesAndTheExitDialog() {
		EngineActivity.showErrorMessage("no connection");
		idle();
		// Error text appears as a toast with an "error: " prefix.
		assertEquals("error: no connection", ShadowToast.getTextOfLatestToast());

		EngineActivity.displayExitDialog();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Declining closes the dialog and leaves the activity running.
		assertFalse(activity.isFinishing());

		EngineActivity.displayExitDialog();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		controller.destroy();
		// Confirming finishes the activity, and destroying it then kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
