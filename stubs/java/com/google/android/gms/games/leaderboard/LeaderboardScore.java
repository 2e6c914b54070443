package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public class LeaderboardScore
{
	private final long mRawScore;
	private final Player mScoreHolder;

	public LeaderboardScore(long rawScore, Player scoreHolder)
	{
		mRawScore = rawScore;
		mScoreHolder = scoreHolder;
	}

	public long getRawScore() { return mRawScore; }
	public Player getScoreHolder() { return mScoreHolder; }
}
