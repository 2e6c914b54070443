package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public final class AchievementBuffer extends DataBuffer<Achievement>
{
	public AchievementBuffer(List<Achievement> achievements) { super(achievements); }
}
