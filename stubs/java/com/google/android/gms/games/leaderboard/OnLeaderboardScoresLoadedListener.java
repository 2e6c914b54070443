package com.google.android.gms.games.leaderboard;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public interface OnLeaderboardScoresLoadedListener
{
	void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboards, LeaderboardScoreBuffer scores);
}
