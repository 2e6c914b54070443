package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook Android SDK 3 (com.facebook): Facebook's sign-in and social service
 * can't be had here. Sessions live in memory; opening with an OpenRequest is the user logging in
 * (OPENING, then OPENED on the main looper with a new token), and tokens are kept in the
 * stand-in's own token cache, a SharedPreferences file. Only the members that s3eFacebookSDK calls.
 */
public class Session
{
	public interface StatusCallback { void call(Session session, SessionState state, Exception exception); }

	static final String CACHE = "facebook-stand-in-token-cache";
	static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";

	private static Session sActiveSession = null;

	private final Context mContext;
	private final String mApplicationId;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mToken;
	private List<String> mPermissions = new ArrayList<String>();

	Session(Context context, String applicationId)
	{
		mContext = context.getApplicationContext();
		mApplicationId = String.valueOf(applicationId);
		String cached = cache().getString(mApplicationId, null);
		if (cached != null) {
			String[] parts = cached.split(";", -1);
			mToken = parts[0];
			mPermissions = new ArrayList<String>(Arrays.asList(TextUtils.split(parts[1], ",")));
			mState = SessionState.CREATED_TOKEN_LOADED;
		} else {
			mState = SessionState.CREATED;
		}
	}

	public static class Builder
	{
		private final Context mContext;
		private String mApplicationId;

		public Builder(Context context) { mContext = context; }

		public Builder setApplicationId(String applicationId)
		{
			mApplicationId = applicationId;
			return this;
		}

		public Session build() { return new Session(mContext, mApplicationId); }
	}

	public static class AuthorizationRequest
	{
		List<String> mPermissions = Collections.emptyList();
		StatusCallback mCallback;

		public AuthorizationRequest setPermissions(List<String> permissions)
		{
			mPermissions = permissions;
			return this;
		}

		public AuthorizationRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}

		/**
		 * The audience is ignored here; in the Facebook SDK it sets who can see what the app
		 * publishes.
		 */
		public AuthorizationRequest setDefaultAudience(SessionDefaultAudience audience)
		{
			return this;
		}
	}

	public static class OpenRequest extends AuthorizationRequest
	{
		public OpenRequest(Activity activity) { }
	}

	public static class NewPermissionsRequest extends AuthorizationRequest
	{
		public NewPermissionsRequest(Activity activity, List<String> permissions) { setPermissions(permissions); }
	}

	public static Session getActiveSession() { return sActiveSession; }
	public static void setActiveSession(Session session) { sActiveSession = session; }

	/**
	 * The caching strategy argument is ignored, so a restored session always uses this stub's own
	 * SharedPreferences cache, where the Facebook SDK would use the given strategy.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle)
	{
		Bundle saved = bundle.getBundle(SAVE_KEY);
		if (saved == null) return null;
		Session session = new Session(context, saved.getString("applicationId"));
		session.mState = SessionState.valueOf(saved.getString("state"));
		session.mToken = saved.getString("token");
		session.mPermissions = saved.getStringArrayList("permissions");
		session.addCallback(callback);
		return session;
	}

	static void saveSession(Session session, Bundle bundle)
	{
		Bundle saved = new Bundle();
		saved.putString("applicationId", session.mApplicationId);
		saved.putString("state", session.mState.name());
		saved.putString("token", session.mToken);
		saved.putStringArrayList("permissions", new ArrayList<String>(session.mPermissions));
		bundle.putBundle(SAVE_KEY, saved);
	}

	public void addCallback(StatusCallback callback)
	{
		if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
	}

	public SessionState getState() { return mState; }
	public boolean isOpened() { return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED; }
	public boolean isClosed() { return mState == SessionState.CLOSED; }
	public String getAccessToken() { return isOpened() ? mToken : null; }
	public List<String> getPermissions() { return mPermissions; }

	public void openForRead(OpenRequest openRequest) { open(openRequest); }
	public void openForPublish(OpenRequest openRequest) { open(openRequest); }

	private void open(OpenRequest openRequest)
	{
		if (openRequest == null) {
			if (mState == SessionState.CREATED_TOKEN_LOADED) setState(SessionState.OPENED);
			return;
		}
		addCallback(openRequest.mCallback);
		// No login screen opens here, unlike the Facebook SDK: after one turn of the main looper
		// every requested permission is granted, a random token is made and cached, and the state
		// goes to OPENED.
		setState(SessionState.OPENING);
		final List<String> permissions = openRequest.mPermissions;
		post(new Runnable() {
			public void run() {
				mToken = UUID.randomUUID().toString();
				mPermissions = new ArrayList<String>(permissions);
				saveToken();
				setState(SessionState.OPENED);
			}
		});
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) { requestNewPermissions(request); }
	public void requestNewPublishPermissions(NewPermissionsRequest request) { requestNewPermissions(request); }

	private void requestNewPermissions(final NewPermissionsRequest request)
	{
		if (!isOpened()) throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		addCallback(request.mCallback);
		// Every requested permission is added without asking the user, where the Facebook SDK
		// shows a permissions dialog.
		post(new Runnable() {
			public void run() {
				for (String permission : request.mPermissions) {
					if (!mPermissions.contains(permission)) mPermissions.add(permission);
				}
				saveToken();
				setState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	public void close()
	{
		setState(SessionState.CLOSED);
	}

	public void closeAndClearTokenInformation()
	{
		cache().edit().remove(mApplicationId).commit();
		mToken = null;
		close();
	}

	private void saveToken()
	{
		cache().edit().putString(mApplicationId, mToken + ";" + TextUtils.join(",", mPermissions)).commit();
	}

	private SharedPreferences cache()
	{
		return mContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	private void setState(SessionState state)
	{
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, null);
		}
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	public String toString() { return "{Session state:" + mState + ", permissions:" + mPermissions + "}"; }
}
