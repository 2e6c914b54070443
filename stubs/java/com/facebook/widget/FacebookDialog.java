package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import android.text.TextUtils;

import java.util.List;

/**
 * Part of the Facebook SDK 3 stand-in (see com.facebook.Session): the native share dialog, which
 * the Facebook app (com.facebook.katana) shows when it is installed.
 */
public class FacebookDialog
{
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String EXTRA_DID_COMPLETE = "com.facebook.platform.extra.DID_COMPLETE";
	public static final String EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
	static final int REQUEST_CODE = 0xface;

	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall
	{
		private final int mRequestCode;

		public PendingCall(int requestCode) { mRequestCode = requestCode; }

		public int getRequestCode() { return mRequestCode; }
	}

	private final Activity mActivity;
	private final Intent mIntent;

	private FacebookDialog(Activity activity, Intent intent)
	{
		mActivity = activity;
		mIntent = intent;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		// Only checks that the Facebook app is installed and ignores the requested features,
		// whereas the Facebook SDK also checks that the installed app supports them.
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean getNativeDialogDidComplete(Bundle result)
	{
		return result.getBoolean(EXTRA_DID_COMPLETE, false);
	}

	public static String getNativeDialogCompletionGesture(Bundle result)
	{
		return result.getString(EXTRA_COMPLETION_GESTURE);
	}

	public PendingCall present()
	{
		mActivity.startActivityForResult(mIntent, REQUEST_CODE);
		// The pending call carries only the fixed request code, so UiLifecycleHelper matches it by
		// code alone, and onError is never called in this stub.
		return new PendingCall(REQUEST_CODE);
	}

	public static class ShareDialogBuilder
	{
		private final Activity mActivity;
		private final Bundle mParams = new Bundle();
		protected String applicationId;

		public ShareDialogBuilder(Activity activity) { mActivity = activity; }

		public ShareDialogBuilder setLink(String link) { mParams.putString("link", link); return this; }
		public ShareDialogBuilder setPicture(String picture) { mParams.putString("picture", picture); return this; }
		public ShareDialogBuilder setName(String name) { mParams.putString("name", name); return this; }
		public ShareDialogBuilder setCaption(String caption) { mParams.putString("caption", caption); return this; }
		public ShareDialogBuilder setDescription(String description) { mParams.putString("description", description); return this; }
		public ShareDialogBuilder setFriends(List<String> friends) { mParams.putString("friends", TextUtils.join(",", friends)); return this; }

		public FacebookDialog build()
		{
			Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FACEBOOK_PACKAGE)
					.putExtras(mParams).putExtra("app_id", applicationId);
			return new FacebookDialog(mActivity, intent);
		}
	}
}
