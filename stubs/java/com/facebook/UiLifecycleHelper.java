package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Part of the Facebook SDK 3 stand-in (see Session): keeps the active session and the pending
 * native dialog call across the activity's life, and hands a dialog's answer to its callback.
 */
public class UiLifecycleHelper
{
	private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCallKey";

	private final Session.StatusCallback mCallback;
	private FacebookDialog.PendingCall mPendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_CALL_KEY)) {
			mPendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING_CALL_KEY));
		}
	}

	public void onResume()
	{
		Session session = Session.getActiveSession();
		if (session != null) session.addCallback(mCallback);
	}

	/**
	 * Empty here, so the callback added in onResume is never removed; the Facebook SDK removes it
	 * from the active session on pause.
	 */
	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (Session.getActiveSession() != null) Session.saveSession(Session.getActiveSession(), outState);
		if (mPendingCall != null) outState.putInt(PENDING_CALL_KEY, mPendingCall.getRequestCode());
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		mPendingCall = pendingCall;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
	{
		if (mPendingCall == null || requestCode != mPendingCall.getRequestCode()) return false;
		FacebookDialog.PendingCall call = mPendingCall;
		mPendingCall = null;
		callback.onComplete(call, data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
		return true;
	}
}
