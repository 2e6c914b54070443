package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old Google Play services games client (com.google.android.gms): Google's
 * sign-in and games service can't be had here. The device's account and its player, and the
 * other players, are set only by a test; the game's achievements and its leaderboards' scores
 * live in memory. Answers come on the main looper. Only the members that s3eGoogleGames calls.
 */
public final class GamesClient
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	public static String sAccountName = null;
	public static Player sPlayer = null;
	/** The game's achievements and their states. */
	public static final Map<String, Integer> sAchievements = new LinkedHashMap<String, Integer>();
	/** Each leaderboard's best score per player. */
	public static final Map<String, Map<Player, Long>> sScores = new HashMap<String, Map<Player, Long>>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<GooglePlayServicesClient.ConnectionCallbacks> mCallbacks = new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>();
	private boolean mConnected = false;

	/**
	 * Calls each registered onConnected at once, on the calling thread and with a null hint, while
	 * the Play services client connects in the background and reports later.
	 */
	public void connect()
	{
		mConnected = true;
		for (GooglePlayServicesClient.ConnectionCallbacks callbacks : new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(mCallbacks)) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect()
	{
		if (!mConnected) return;
		mConnected = false;
		for (GooglePlayServicesClient.ConnectionCallbacks callbacks : new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(mCallbacks)) {
			callbacks.onDisconnected();
		}
	}

	public void registerConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) { mCallbacks.add(callbacks); }
	public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) { mCallbacks.remove(callbacks); }

	public String getCurrentAccountName() { return sAccountName; }
	public Player getCurrentPlayer() { return sPlayer; }

	public Intent getAchievementsIntent() { return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"); }
	public Intent getAllLeaderboardsIntent() { return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"); }

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	public void unlockAchievement(String id)
	{
		sAchievements.put(id, Achievement.STATE_UNLOCKED);
	}

	/**
	 * forceReload is ignored, so every load rebuilds the list from sAchievements; the library may
	 * answer from its cache when it is false.
	 */
	public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload)
	{
		mHandler.post(new Runnable() {
			public void run() {
				List<Achievement> achievements = new ArrayList<Achievement>();
				if (mConnected) {
					for (Map.Entry<String, Integer> entry : sAchievements.entrySet()) {
						achievements.add(new Achievement(entry.getKey(), entry.getValue()));
					}
				}
				listener.onAchievementsLoaded(mConnected ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED, new AchievementBuffer(achievements));
			}
		});
	}

	public void submitScore(String leaderboardId, long score)
	{
		Map<Player, Long> board = sScores.get(leaderboardId);
		if (board == null) {
			board = new HashMap<Player, Long>();
			sScores.put(leaderboardId, board);
		}
		Long best = board.get(sPlayer);
		if (best == null || score > best) board.put(sPlayer, score);
	}

	/**
	 * span and leaderboardCollection are ignored, so every load ranks all stored best scores of
	 * the board; the library limits them to the chosen time span and to public or social players.
	 */
	public void loadTopScores(final OnLeaderboardScoresLoadedListener listener, final String leaderboardId, int span, int leaderboardCollection, final int maxResults)
	{
		mHandler.post(new Runnable() {
			public void run() {
				if (!mConnected) {
					listener.onLeaderboardScoresLoaded(STATUS_CLIENT_RECONNECT_REQUIRED, new LeaderboardBuffer(new ArrayList<Leaderboard>()), new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>()));
					return;
				}
				List<Map.Entry<Player, Long>> entries = new ArrayList<Map.Entry<Player, Long>>();
				if (sScores.containsKey(leaderboardId)) entries.addAll(sScores.get(leaderboardId).entrySet());
				Collections.sort(entries, new Comparator<Map.Entry<Player, Long>>() {
					public int compare(Map.Entry<Player, Long> a, Map.Entry<Player, Long> b) { return b.getValue().compareTo(a.getValue()); }
				});
				List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
				for (Map.Entry<Player, Long> entry : entries.subList(0, Math.min(maxResults, entries.size()))) {
					scores.add(new LeaderboardScore(entry.getValue(), entry.getKey()));
				}
				listener.onLeaderboardScoresLoaded(STATUS_OK, new LeaderboardBuffer(Collections.singletonList(new Leaderboard(leaderboardId))), new LeaderboardScoreBuffer(scores));
			}
		});
	}
}
