package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public final class LeaderboardBuffer extends DataBuffer<Leaderboard>
{
	public LeaderboardBuffer(List<Leaderboard> leaderboards) { super(leaderboards); }
}
