package com.facebook.model;

/** Part of the Facebook SDK 3 stand-in (see com.facebook.Session): a user of the social graph. */
public class GraphUser
{
	private final String mId;
	private final String mName;

	public GraphUser(String id, String name)
	{
		mId = id;
		mName = name;
	}

	public String getId() { return mId; }

	public String getName() { return mName; }

	public String toString() { return "GraphUser{id=" + mId + ", name=" + mName + "}"; }
}
