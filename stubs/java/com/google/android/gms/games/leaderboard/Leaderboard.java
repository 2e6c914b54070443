package com.google.android.gms.games.leaderboard;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public class Leaderboard
{
	private final String mLeaderboardId;

	public Leaderboard(String leaderboardId) { mLeaderboardId = leaderboardId; }

	public String getLeaderboardId() { return mLeaderboardId; }
}
