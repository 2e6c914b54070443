/*
 * Tests the Facebook bridge on the main activity: opening a session with and without UI,
 * permissions, the friend picker round trip, request and feed dialogs, the token cache and
 * lifecycle forwarding. setUp clears the token cache preferences and seeds three friends f1, f2
 * and f3. logIn shows that opening without UI fails when nothing is cached while opening with UI
 * reports opening, and idling completes it. pickFriends launches the picker, builds it from the
 * started intent, checks rows, confirms or backs out, then feeds the picker's result back to the
 * main activity.
 */
package com.solrarel.s3eFacebookSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class s3eFacebookSDKTest
{
	private ActivityController<Main> mLaunch;
	private Main mMain;
	private s3eFacebookSDK mFacebook;

	@Before
	public void setUp() throws Exception
	{
		mLaunch = Harness.launch();
		mMain = mLaunch.get();
		// Clearing the token cache means each test starts with no cached token.
		mMain.getSharedPreferences("facebook-stand-in-token-cache", Context.MODE_PRIVATE).edit().clear().commit();
		Request.sFriends.clear();
		Request.sFriends.addAll(Arrays.asList(new GraphUser("f1", "Ann"), new GraphUser("f2", "Bob"), new GraphUser("f3", "Cid")));
		mFacebook = new s3eFacebookSDK();
	}

	private void logIn()
	{
		mFacebook.s3eFacebookSDK_setDefaultAppID("app-1");
		assertFalse(mFacebook.s3eFacebookSDK_openActiveSession(false, "email", ""));
		assertFalse(mFacebook.s3eFacebookSDK_openActiveSession(true, "email,user_friends", ""));
		assertTrue(mFacebook.s3eFacebookSDK_isActiveSessionOpening());
		Harness.idle();
	}

	private void clickLatestDialog(int button)
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Harness.idle();
	}

	private Activity pickFriends(String excluded, int... chosen)
	{
		mFacebook.s3eFacebookSDK_showFriendsSelector(excluded);
		ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(PickerActivity.FRIEND_PICKER, started.intent.getData());
		// setup runs onCreate, which starts the friends request; idling lets it fill the list.
		Activity picker = Robolectric.buildActivity(PickerActivity.class, started.intent).setup().get();
		Harness.idle();
		ListView friends = (ListView) picker.findViewById(android.R.id.list);
		// Each caller excludes f1 or f2, leaving two rows with f3 last at position 1.
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals("Cid", ((TextView) friends.getAdapter().getView(1, null, friends)).getText().toString());
		for (int position : chosen) {
			friends.setItemChecked(position, true);
		}
		// Backing out leaves the picker's result cancelled, which is reported as zero friends with
		// an empty list.
		if (chosen.length > 0) {
			picker.findViewById(android.R.id.button1).performClick();
		} else {
			picker.onBackPressed();
		}
		// Delivers the picker's result code and intent to the main activity as a returning
		// activity result.
		shadowOf(mMain).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void sessionPermissionsFriendsAndDialogs()
	{
		logIn();
		assertTrue(mFacebook.s3eFacebookSDK_isActiveSessionOpen());
		assertNotNull(mFacebook.s3eFacebookSDK_getAccessToken());
		assertTrue(mFacebook.s3eFacebookSDK_hasPermission("user_friends"));
		assertFalse(mFacebook.s3eFacebookSDK_hasPermission("publish_actions"));
		mFacebook.s3eFacebookSDK_reauthorizeWithPermissions("", "publish_actions");
		Harness.idle();
		assertTrue(mFacebook.s3eFacebookSDK_hasPermission("publish_actions"));
		assertEquals(Collections.nCopies(3, "[SessionStateChanged]"), Engine.calls());
		Engine.sCallbacks.clear();

		// Excluding f2 leaves [f1, f3], so position 1 selects f3.
		pickFriends("f2", 1);
		mFacebook.s3eFacebookSDK_showRequestDialog("Play with me", "f1");
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		mFacebook.s3eFacebookSDK_showFeedDialog("http://game.example", null, "Dead Ahead", null, null, null);
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = FacebookDialog.FACEBOOK_PACKAGE;
		// With the Facebook app installed the feed dialog becomes a share intent for that package,
		// and its did-complete extra reports true.
		shadowOf(mMain.getPackageManager()).installPackage(facebookApp);
		mFacebook.s3eFacebookSDK_showFeedDialog("http://game.example", null, "Dead Ahead", null, null, null);
		ShadowActivity.IntentForResult share = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.FACEBOOK_PACKAGE, share.intent.getPackage());
		shadowOf(mMain).receiveResult(share.intent, Activity.RESULT_OK, new Intent()
				.putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true).putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "post"));

		mFacebook.s3eFacebookSDK_closeActiveSession();
		assertFalse(mFacebook.s3eFacebookSDK_isActiveSessionOpen());
		assertEquals(Arrays.asList("[FriendsSelected, 1, f3]", "[RequestsDialogFinished, true]", "[FeedDialogFinished, false]",
				"[FeedDialogFinished, true]", "[SessionStateChanged]"), Engine.calls());
	}

	@Test
	public void cachedTokenOpensWithoutUiUntilCleared()
	{
		logIn();
		String token = mFacebook.s3eFacebookSDK_getAccessToken();
		mFacebook.s3eFacebookSDK_closeActiveSession();
		// After closing, opening without UI succeeds from the cached token and yields the same
		// token.
		assertTrue(mFacebook.s3eFacebookSDK_openActiveSession(false, "email", ""));
		assertEquals(token, mFacebook.s3eFacebookSDK_getAccessToken());

		mFacebook.s3eFacebookSDK_closeActiveSessionAndClearTokenInformation();
		// Clearing token information removes the cache, so opening without UI fails again.
		assertFalse(mFacebook.s3eFacebookSDK_openActiveSession(false, "email", ""));
	}

	@Test
	public void friendPickerExcludesAndCancels()
	{
		logIn();
		Engine.sCallbacks.clear();
		// Excluding f1 leaves [f2, f3]; checking both gives count 2 and "f2,f3".
		pickFriends("f1", 0, 1);
		pickFriends("f2");
		assertEquals(Arrays.asList("[FriendsSelected, 2, f2,f3]", "[FriendsSelected, 0, ]"), Engine.calls().subList(0, 2));
	}

	@Test
	public void withoutASessionRequestsEndAtOnce()
	{
		// With no session, reauthorizing only reports a state change, and the feed dialog ends
		// false with a "Not logged in" toast.
		mFacebook.s3eFacebookSDK_reauthorizeWithPermissions("email", "");
		mFacebook.s3eFacebookSDK_showFeedDialog("http://game.example", null, null, null, null, null);
		assertEquals(Arrays.asList("[SessionStateChanged]", "[FeedDialogFinished, false]"), Engine.calls());
		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifecycleBeforeTheAppIdIsSetForwardsNothing()
	{
		// Before an app id is set, pause, resume, save, stop and destroy send nothing to the
		// engine.
		mLaunch.pause().resume().pause().saveInstanceState(new Bundle()).stop().destroy();
		assertEquals(Collections.emptyList(), Engine.calls());
	}
}
