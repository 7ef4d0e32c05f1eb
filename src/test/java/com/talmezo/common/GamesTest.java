/*
 * Tests the game-services calls of KaniGooglePlayServices on a started CommonActivity. Each test
 * calls the static methods, runs the main looper with idle() so posted work happens, then checks
 * the activity's GamesClient and the next activity started for result.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

public class GamesTest extends PhoneTest {
	/**
	 * Reads the activity field, so it works only after start() has set it.
	 */
	GamesClient games() {
		return activity.getGamesClient();
	}

	/**
	 * Takes the next activity started for result off Robolectric's queue, so each call consumes
	 * one and gives null once none are left.
	 */
	ShadowActivity.IntentForResult shown() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void signInSubmitsTheScoreThenShowsWhatTheModeAsks() throws Exception {
		start();
		// Mode 0 signs in and submits the score but starts no screen.
		KaniGooglePlayServices.gameServicesSignIn("board1", 120, 0);
		idle();
		assertTrue(games().isConnected());
		assertEquals(Long.valueOf(120), games().bestScores.get("board1"));
		assertNull(shown());

		// With mode 1, the lower score 90 leaves the best at 120, and the named board is started
		// with request code 5001.
		KaniGooglePlayServices.gameServicesSignIn("board1", 90, 1);
		idle();
		ShadowActivity.IntentForResult board = shown();
		assertEquals(5001, board.requestCode);
		assertEquals("board1", board.intent.getStringExtra("leaderboard"));
		assertEquals(Long.valueOf(120), games().bestScores.get("board1"));

		// Mode 2 asks for request code 5002, the code the achievements screen also gets in
		// achievementsOnlyWhenSignedIn.
		KaniGooglePlayServices.gameServicesSignIn("board1", 90, 2);
		idle();
		assertEquals(5002, shown().requestCode);

		KaniGooglePlayServices.gameServicesSignOut();
		idle();
		assertFalse(games().isConnected());
	}

	@Test
	public void withoutPlayServicesNothingHappens() throws Exception {
		start();
		// Set after start() so that only the calls below see Play services missing; Phone.setUp
		// puts SUCCESS back for the next test.
		GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
		KaniGooglePlayServices.gameServicesSignIn("board1", 120, 1);
		KaniGooglePlayServices.updateTopScoreLeaderboard("board1", 10);
		idle();
		assertFalse(games().isConnected());
		assertTrue(games().bestScores.isEmpty());
		assertNull(shown());
	}

	@Test
	public void scoresAreSubmittedEvenSignedOutAndBoardsShownSignedIn() throws Exception {
		start();
		// Signed out, the score is still kept, but showing the board starts nothing.
		KaniGooglePlayServices.updateTopScoreLeaderboard("board2", 33);
		KaniGooglePlayServices.showLeaderboards("board2");
		idle();
		assertEquals(Long.valueOf(33), games().bestScores.get("board2"));
		assertNull(shown());

		// Connecting the client directly, without gameServicesSignIn, is enough for the board to
		// be shown.
		games().connect();
		KaniGooglePlayServices.showLeaderboards("board2");
		idle();
		assertEquals("board2", shown().intent.getStringExtra("leaderboard"));
	}

	@Test
	public void achievementsOnlyWhenSignedIn() throws Exception {
		start();
		// Signed-out calls are dropped, not queued.
		KaniGooglePlayServices.unlockAchievement("first_win");
		KaniGooglePlayServices.incrementAchievement("hundred_wins", 3);
		KaniGooglePlayServices.showAchievements();
		idle();
		assertTrue(games().unlockedAchievements.isEmpty() && games().achievementSteps.isEmpty());
		assertNull(shown());

		games().connect();
		KaniGooglePlayServices.unlockAchievement("first_win");
		idle();
		KaniGooglePlayServices.incrementAchievement("hundred_wins", 3);
		idle();
		// The steps add up to 3 + 2 = 5; had the signed-out 3 been kept, the total would be 8.
		KaniGooglePlayServices.incrementAchievement("hundred_wins", 2);
		KaniGooglePlayServices.showAchievements();
		idle();
		assertEquals(Collections.singleton("first_win"), games().unlockedAchievements);
		assertEquals(Integer.valueOf(5), games().achievementSteps.get("hundred_wins"));
		assertEquals(5002, shown().requestCode);
	}
}
