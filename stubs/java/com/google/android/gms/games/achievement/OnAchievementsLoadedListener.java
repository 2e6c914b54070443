package com.google.android.gms.games.achievement;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public interface OnAchievementsLoadedListener
{
	void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
