/*
 * Checks EngineActivity's game-services path: sign-in, leaderboards, achievements, the overlay
 * menu, friend score downloads and cloud values. Engine names are mapped to service ids by the
 * config, and unmapped names reach nothing. Each test starts with the service's static state
 * emptied and services started. Most tests sign in first, since scores and achievements only
 * arrive while signed in. Screens are checked as the intents the activity starts for a result.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServicesTest extends EngineCase {
	/**
	 * The engine's leaderboard name, and below it the service id the config maps it to.
	 */
	static final String BOARD = "tunnel_total_score";
	static final String BOARD_ID = "YOUR_LEADERBOARD_ID_TOTAL_SCORE";

	@Before
	public void clearTheService() throws Exception {
		// Best scores, saved states and achievement records live in static state that outlives a
		// test, so they are cleared before services start.
		ReflectionHelpers.<Map<?, ?>>getField(Games.Leaderboards, "mBest").clear();
		ReflectionHelpers.<Map<?, ?>>getStaticField(AppStateManager.class, "sStates").clear();
		Games.Achievements.unlocked.clear();
		Games.Achievements.steps.clear();
		startServices();
	}

	/** Signs in as the player does: a request for a game-services screen while signed out. */
	void signIn() {
		EngineActivity.showOverlay();
		idle();
		assertTrue(activity.getGameCenterHandler().IsLoggedIn());
	}

	Intent nextScreen() {
		// Pops the next activity started for a result, which is how each service screen is opened.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static List<Games.LeaderboardScore> scores(String leaderboardId) {
		Games.Leaderboards.LoadScoresResult[] result = new Games.Leaderboards.LoadScoresResult[1];
		// The callback has run by the time this method returns, so the one-slot array is filled
		// when it is read.
		Games.Leaderboards.loadPlayerCenteredScores(null, leaderboardId, 0, 0, 25).setResultCallback(r -> result[0] = r);
		return result[0].getScores();
	}

	@Test
	public void showLeaderboardSignsInFirstThenOpensTheMappedBoard() throws Exception {
		EngineActivity.gameCenterLogin();
		idle();
		// gameCenterLogin alone leaves the player signed out. The first showLeaderboard then signs
		// in and opens no screen, and only the second opens the mapped board.
		assertFalse(activity.getGameCenterHandler().IsLoggedIn());
		EngineActivity.showLeaderboard(BOARD);
		idle();
		assertTrue(activity.getGameCenterHandler().IsLoggedIn());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		EngineActivity.showLeaderboard(BOARD);
		Intent screen = nextScreen();
		assertEquals(Games.ACTION_SHOW_LEADERBOARD, screen.getAction());
		assertEquals(BOARD_ID, screen.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void scoresReachTheServiceUnderTheMappedIdOnlyWhenSignedIn() throws Exception {
		EngineActivity.reportScore(9000, BOARD);
		signIn();
		EngineActivity.reportScore(300, BOARD);
		EngineActivity.reportScore(500, BOARD);
		EngineActivity.reportScore(700, "unknown_board");
		// After the two signed-in reports of 300 and 500, the board holds one entry reading 500.
		// The unmapped name leaves nothing under that name.
		assertEquals(1, scores(BOARD_ID).size());
		assertEquals(500, scores(BOARD_ID).get(0).getRawScore());
		assertTrue(scores("unknown_board").isEmpty());
	}

	@Test
	public void achievementsUnlockAtAHundredElseSetWholeSteps() throws Exception {
		signIn();
		EngineActivity.reportAchievement("istom_tunnel_achievement_flawless", 100);
		EngineActivity.reportAchievement("istom_tunnel_achievement_beginning", 42.9);
		EngineActivity.reportAchievement("istom_tunnel_achievement_zero_score", 0.5);
		// 100 unlocks an achievement; 42.9 sets 42 whole steps; 0.5 truncates to 0 and records
		// neither an unlock nor steps.
		assertEquals(java.util.Collections.singleton("YOUR_ACHIEVEMENT_ID_FLAWLESS"), Games.Achievements.unlocked);
		assertEquals(java.util.Collections.singletonMap("YOUR_ACHIEVEMENT_ID_BEGINNING", 42), Games.Achievements.steps);

		EngineActivity.showAchievements();
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, nextScreen().getAction());
	}

	AlertDialog overlay() {
		EngineActivity.showOverlay();
		idle();
		// While signed in, showOverlay opens a list dialog, and the helper returns the newest one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theOverlayOffersLeaderboardsAchievementsAndBack() throws Exception {
		signIn();
		AlertDialog dialog = overlay();
		assertArrayEquals(new CharSequence[] { "Leaderboards", "Achievements", "Back" }, shadowOf(dialog).getItems());
		// Item 0 opens all leaderboards, item 1 opens achievements, and item 2 only closes the
		// dialog.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(Games.ACTION_SHOW_ALL_LEADERBOARDS, nextScreen().getAction());
		shadowOf(overlay()).clickOnItem(1);
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, nextScreen().getAction());
		dialog = overlay();
		shadowOf(dialog).clickOnItem(2);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void friendScoresAreReadFromTheDownload() throws Exception {
		signIn();
		EngineActivity.reportScore(700, BOARD);
		EngineActivity.startPlayerFriendDownload(BOARD);
		EngineActivity.reportScore(800, BOARD);
		EngineActivity.startPlayerFriendDownload(BOARD);
		EngineActivity.startPlayerFriendDownload("unknown_board");
		// Each download takes a snapshot of the board, so the second reads 800. It has one entry,
		// the signed-in player. The unmapped board downloads nothing and counts 0.
		assertEquals(1, EngineActivity.getPlayerFriendCount(BOARD));
		assertEquals(800, EngineActivity.getPlayerFriendScore(BOARD, 0));
		assertEquals("Player", EngineActivity.getPlayerFriendName(BOARD, 0));
		assertTrue(EngineActivity.getPlayerFriendIsMe(BOARD, 0));
		// An index past the end gives 0, an empty name and false instead of throwing.
		assertEquals(0, EngineActivity.getPlayerFriendScore(BOARD, 1));
		assertEquals("", EngineActivity.getPlayerFriendName(BOARD, 1));
		assertFalse(EngineActivity.getPlayerFriendIsMe(BOARD, 1));
		assertEquals(0, EngineActivity.getPlayerFriendCount("unknown_board"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cloudValuesAreKeptAndSyncedWithLocalValuesWinning() throws Exception {
		EngineActivity.cloudSetValue("level", "3");
		EngineActivity.cloudSetValue("coins", "120");
		assertEquals("3", EngineActivity.cloudGetValue("level"));
		GoogleGame next = new GoogleGame(activity, EngineActivity.mConfig.GoogleLeaderboardIds, EngineActivity.mConfig.GoogleAchievementIds);
		// Values are stored locally, so a new handler reads coins 120 before any sign-in.
		assertEquals("120", next.cloudGetValue("coins"));

		HashMap<String, String> cloud = new HashMap<String, String>();
		cloud.put("coins", "5");
		cloud.put("trophy", "gold");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(cloud);
		// Puts a serialized map into state slot 0, standing for what the cloud already holds.
		AppStateManager.update(null, 0, bytes.toByteArray());

		signIn();
		assertEquals("gold", EngineActivity.cloudGetValue("trophy"));
		assertEquals("120", EngineActivity.cloudGetValue("coins"));
		byte[][] saved = new byte[1][];
		AppStateManager.load(null, 0).setResultCallback(r -> saved[0] = r.getLocalData());
		Map<String, String> synced = (Map<String, String>) new ObjectInputStream(new ByteArrayInputStream(saved[0])).readObject();
		cloud.put("coins", "120");
		cloud.put("level", "3");
		// Sign-in merges the two stores, with local values winning. Cloud {coins 5, trophy gold}
		// and local {level 3, coins 120} give {coins 120, level 3, trophy gold}, which is also
		// written back to slot 0.
		assertEquals(cloud, synced);
	}
}
