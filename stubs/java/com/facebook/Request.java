package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Facebook SDK 3 stand-in (see Session): the social graph's friends request. The
 * signed-in user's friends are the service's data, set only by a test.
 */
public class Request
{
	public interface GraphUserListCallback { void onCompleted(List<GraphUser> users, Response response); }

	public static final List<GraphUser> sFriends = new ArrayList<GraphUser>();

	private final Session mSession;
	private final GraphUserListCallback mCallback;

	private Request(Session session, GraphUserListCallback callback)
	{
		mSession = session;
		mCallback = callback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		return new Request(session, callback);
	}

	public void executeAsync()
	{
		final boolean open = mSession != null && mSession.isOpened();
		final List<GraphUser> users = open ? new ArrayList<GraphUser>(sFriends) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mCallback.onCompleted(users, new Response(open ? null : new FacebookException("Session not open")));
			}
		});
	}
}
