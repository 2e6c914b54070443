package com.google.android.gms.games.achievement;

/** Part of the Google Play games stand-in (see com.google.android.gms.games.GamesClient). */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String mAchievementId;
	private final int mState;

	public Achievement(String achievementId, int state)
	{
		mAchievementId = achievementId;
		mState = state;
	}

	public String getAchievementId() { return mAchievementId; }
	public int getState() { return mState; }
}
