package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Part of the Facebook SDK 3 stand-in (see com.facebook.Session): the requests and feed web
 * dialogs. Send ends with the new request or post id, cancel with a cancellation, and without an
 * open session the dialog ends at once with an error.
 */
public class WebDialog extends AlertDialog
{
	public interface OnCompleteListener { void onComplete(Bundle values, FacebookException error); }

	private final Session mSession;
	private final String mResultKey;
	private final OnCompleteListener mListener;

	private WebDialog(Context context, Session session, String action, String resultKey, OnCompleteListener listener)
	{
		super(context);
		mSession = session;
		mResultKey = resultKey;
		mListener = listener;
		setTitle(action);
		setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				values.putString(mResultKey, UUID.randomUUID().toString());
				mListener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mListener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
			}
		});
	}

	@Override
	public void show()
	{
		// A closed or missing session is reported through the listener when the dialog is shown;
		// the Facebook SDK's builders throw a FacebookException when built with a session that is
		// not open.
		if (mSession == null || !mSession.isOpened()) {
			mListener.onComplete(null, new FacebookException("Attempted to use a session that was not open."));
		} else {
			super.show();
		}
	}

	public static class Builder<T extends Builder<T>>
	{
		private final Context mContext;
		private final Session mSession;
		private final String mAction;
		private final String mResultKey;
		private OnCompleteListener mListener;

		Builder(Context context, Session session, String action, String resultKey)
		{
			mContext = context;
			mSession = session;
			mAction = action;
			mResultKey = resultKey;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return (T) this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mSession, mAction, mResultKey, mListener);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder>
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, "apprequests", "request");
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder>
	{
		public FeedDialogBuilder(Context context, Session session)
		{
			super(context, session, "feed", "post_id");
		}

		/**
		 * The feed fields are ignored here, like the requests builder's parameters: the dialog
		 * shows only its action and a Send or Cancel button.
		 */
		public FeedDialogBuilder setLink(String link) { return this; }
		public FeedDialogBuilder setPicture(String picture) { return this; }
		public FeedDialogBuilder setName(String name) { return this; }
		public FeedDialogBuilder setCaption(String caption) { return this; }
		public FeedDialogBuilder setDescription(String description) { return this; }
		public FeedDialogBuilder setTo(String id) { return this; }
	}
}
