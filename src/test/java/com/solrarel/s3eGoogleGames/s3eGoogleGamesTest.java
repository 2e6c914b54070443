/*
 * Robolectric tests for the s3eGoogleGames extension, run against the static state that
 * GamesClient and GameHelper hold. setUp starts Main through Harness, seeds that state and then
 * sets up the extension and starts a user-initiated sign-in. Each test calls extension methods and
 * runs the main looper with Harness.idle so that posted work finishes. It then checks either the
 * callbacks recorded in Engine (as strings through Engine.calls, or as raw argument arrays through
 * Engine.sCallbacks) or the intents Main started for a result. The static fields live for the
 * whole run, so setUp clears them before every test.
 */
package com.solrarel.s3eGoogleGames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.example.games.basegameutils.GameHelper;
import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class s3eGoogleGamesTest
{
	private ActivityController<Main> mMain;
	private s3eGoogleGames mGames;
	private Player mAnn;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch();
		// Ann is the signed-in player whose id, name and scores the tests expect back.
		mAnn = new Player("p1", "Ann", null);
		GamesClient.sAccountName = "ann@example.com";
		GamesClient.sPlayer = mAnn;
		// Neither seeded achievement is unlocked, so the first load of unlocked achievements
		// reports a count of 0.
		GamesClient.sAchievements.clear();
		GamesClient.sAchievements.put("first-kill", Achievement.STATE_REVEALED);
		GamesClient.sAchievements.put("survivor", Achievement.STATE_HIDDEN);
		GamesClient.sScores.clear();
		// With this false, the tests expect a SignInFailed callback first, ahead of the
		// SignInSucceded that follows the user-initiated sign-in at the end of setUp.
		GameHelper.sSignedInBefore = false;
		mGames = new s3eGoogleGames();
		mGames.s3eGoogleGames_setup();
		// Runs the setup work posted to the main looper before sign-in is asked for.
		Harness.idle();
		mGames.s3eGoogleGames_beginUserInitiatedSignIn();
	}

	/**
	 * Returns the raw argument array of the newest callback, so typed values such as byte[],
	 * long[] or Player[] can be read instead of their string form; it throws if no callback was
	 * recorded.
	 */
	private Object[] lastCall()
	{
		return Engine.sCallbacks.get(Engine.sCallbacks.size() - 1);
	}

	/**
	 * Takes the next intent started for a result off the queue and returns its action, so each
	 * display call must be matched by exactly one read.
	 */
	private String startedAction()
	{
		return shadowOf(mMain.get()).getNextStartedActivityForResult().intent.getAction();
	}

	@Test
	public void signInAchievementsLeaderboardsAndPlayer()
	{
		mGames.s3eGoogleGames_loadUnlockedAchievements();
		Harness.idle();
		mGames.s3eGoogleGames_unlockAchievement("survivor");
		mGames.s3eGoogleGames_loadUnlockedAchievements();
		Harness.idle();
		// A load with nothing unlocked reports null for the list, not an empty list; unlocking
		// survivor between the loads raises the count from 0 to 1.
		assertEquals(Arrays.asList("[SignInFailed]", "[SignInSucceded]", "[AchievementsLoaded, 0, null]",
				"[AchievementsLoaded, 1, [survivor]]"), Engine.calls());
		assertTrue(mGames.s3eGoogleGames_isSignedIn());

		mGames.s3eGoogleGames_displayAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedAction());
		mGames.s3eGoogleGames_displayAllLeaderboards();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", startedAction());
		mGames.s3eGoogleGames_displayLeaderboard("hiscores");
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", startedAction());

		Player bob = new Player("p2", "Bob", null);
		mGames.s3eGoogleGames_submitScore("hiscores", 50);
		// Bob's 70 is put straight onto the board next to Ann's submitted 50, so the best-first
		// order puts Bob first.
		GamesClient.sScores.get("hiscores").put(bob, 70L);
		mGames.s3eGoogleGames_loadTopScoresSocial("hiscores");
		Harness.idle();
		// Index 4 is the fifth callback, the one that follows the four checked above.
		assertEquals("[ScoresLoaded, hiscores, 2, [70, 50], [Bob, Ann]]", Engine.calls().get(4));

		Player player = mGames.s3eGoogleGames_getCurrentPlayer();
		assertEquals("Ann", mGames.s3eGoogleGames_playerGetDisplayName(player));
		assertEquals("p1", mGames.s3eGoogleGames_playerGetId(player));
		mGames.s3eGoogleGames_playerLoadPhoto(player);
		// Ann has no photo Uri, so both flags are false and no bytes are reported (length 0, data
		// null).
		assertEquals("[PlayerPhotoLoaded, p1, false, false, 0, null]", Engine.calls().get(5));

		mGames.s3eGoogleGames_signOut();
		assertFalse(mGames.s3eGoogleGames_isSignedIn());
	}

	@Test
	public void photoIsLoadedAsPngOrReportedAsAnError() throws Exception
	{
		// Writes a real 4x3 PNG to a temporary file so that the player's Uri points at readable
		// image data.
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		mGames.s3eGoogleGames_playerLoadPhoto(new Player("p2", "Bob", Uri.fromFile(file)));
		Harness.idle();
		Object[] loaded = lastCall();
		// Only the first four arguments are compared as text, because a byte array would print as
		// an identity string.
		assertEquals("[PlayerPhotoLoaded, p2, false, true]", Arrays.toString(Arrays.copyOf(loaded, 4)));
		byte[] png = (byte[]) loaded[5];
		// The length argument at index 4 must match the byte array at index 5.
		assertEquals(png.length, loaded[4]);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

		// A path that does not exist sets the error flag and reports no data.
		mGames.s3eGoogleGames_playerLoadPhoto(new Player("p3", "Cid", Uri.fromFile(new File(file.getPath() + ".missing"))));
		Harness.idle();
		assertEquals("[PlayerPhotoLoaded, p3, true, false, 0, null]", Engine.calls().get(Engine.calls().size() - 1));
	}

	@Test
	public void topScoresAreTheBestFirstAndAtMost25()
	{
		Map<Player, Long> board = new HashMap<Player, Long>();
		for (int i = 0; i < 30; ++i) {
			// Because 7 and 30 share no factor, i*7%30 gives each score from 0 to 29 exactly once;
			// the top 25 run from 29 down to 5, and 29 comes from i=17 (119 % 30 = 29).
			board.put(new Player("p" + i, "Player " + i, null), (long) (i * 7 % 30));
		}
		GamesClient.sScores.put("hiscores", board);
		mGames.s3eGoogleGames_loadTopScoresSocial("hiscores");
		Harness.idle();
		Object[] loaded = lastCall();
		assertEquals(25, loaded[2]);
		long[] scores = (long[]) loaded[3];
		assertEquals(29, scores[0]);
		assertEquals(5, scores[24]);
		assertEquals("Player 17", ((Player[]) loaded[4])[0].getDisplayName());
	}

	@Test
	public void scoresAskedForWhileDisconnectingAreLoadedOnConnect()
	{
		mGames.s3eGoogleGames_submitScore("hiscores", 50);
		mGames.s3eGoogleGames_loadTopScoresSocial("hiscores");
		// Main is paused and stopped while the score load is still pending; the third callback
		// (index 2) is then an empty ScoresLoaded with a null board and a count of 0.
		mMain.pause().stop();
		Harness.idle();
		assertEquals("[ScoresLoaded, null, 0, null, null]", Engine.calls().get(2));

		// Restarting reconnects, which gives a new SignInSucceded followed by the load that was
		// asked for, answered with Ann's 50.
		mMain.restart().start();
		Harness.idle();
		List<String> calls = Engine.calls();
		assertEquals(Arrays.asList("[SignInSucceded]", "[ScoresLoaded, hiscores, 1, [50], [Ann]]"), calls.subList(3, calls.size()));
	}

	@Test
	public void resetsEndInAFailedToastWithoutTheManagementServer() throws Exception
	{
		mGames.s3eGoogleGames_resetAchievements();
		// The reset runs on another thread, so idleUntil polls the looper (at most 500 times, 10
		// ms apart) until the toast appears.
		Harness.idleUntil(() -> "Failed to reset".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Failed to reset", ShadowToast.getTextOfLatestToast());
		// Clears the toast so that the second wait cannot pass on the first toast's text.
		ShadowToast.reset();
		mGames.s3eGoogleGames_resetScores("hiscores");
		Harness.idleUntil(() -> "Failed to reset".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Failed to reset", ShadowToast.getTextOfLatestToast());
	}
}
