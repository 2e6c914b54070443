/*
 * Tests the Fuse bridge against FuseAPI statics. setUp ends any session and clears recorded
 * purchases, events, currencies and notifications. The first test follows the session through
 * pause and resume, opens and closes an ad, shows a notification and checks event, level,
 * currency, login and purchase records; the second checks which currency types are kept and how
 * purchase state numbers are named.
 */
package com.solrarel.s3eFuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.VerifiedPurchase;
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

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class s3eFuseTest
{
	private ActivityController<Main> mMain;
	private s3eFuse mFuse;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch();
		FuseAPI.endSession();
		FuseAPI.sPurchases.clear();
		FuseAPI.sEvents.clear();
		FuseAPI.sCurrencies.clear();
		FuseAPI.sNotifications.clear();
		mFuse = new s3eFuse();
	}

	@Test
	public void sessionAdsNotificationsAndRegistrations()
	{
		// No ad is available before a session starts.
		assertFalse(mFuse.s3eFuse_isAdAvailable());
		mFuse.s3eFuse_startSession("fuse-key");
		assertEquals("resumed", FuseAPI.sSessionState);
		mMain.pause();
		assertEquals("suspended", FuseAPI.sSessionState);
		mMain.resume();
		assertEquals("resumed", FuseAPI.sSessionState);
		assertTrue(mFuse.s3eFuse_isAdAvailable());

		mFuse.s3eFuse_displayAd();
		ShadowActivity.IntentForResult started = shadowOf(mMain.get()).getNextStartedActivityForResult();
		// The ad browser is built from the intent the main activity started; finishing it and
		// returning its result reports AdWillClose.
		Activity ad = Robolectric.buildActivity(FuseApiAdBrowser.class, started.intent).setup().get();
		ad.finish();
		shadowOf(mMain.get()).receiveResult(started.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
		assertEquals(Arrays.asList("[AdWillClose]"), Engine.calls());

		FuseAPI.sNotifications.add("A gift is waiting");
		mFuse.s3eFuse_displayNotifications();
		Harness.idle();
		assertEquals("A gift is waiting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		mFuse.s3eFuse_registerEvent("boss");
		mFuse.s3eFuse_registerEventParam1("boss", "result", "won");
		mFuse.s3eFuse_registerLevel(5);
		mFuse.s3eFuse_registerCurrency(2, 100);
		mFuse.s3eFuse_loginFacebook("fb-1", "ann@example.com", 1, "Ann");
		mFuse.s3eFuse_AndroidGPlayRegisterInAppPurchase(0, "coins", "order-1", "n-1", 123L, "sig", 0.99f, "$0.99");
		assertEquals(Arrays.asList("boss", "boss result=won"), FuseAPI.sEvents);
		assertEquals(5, FuseAPI.sLevel);
		assertEquals(Collections.singletonMap(2, 100), FuseAPI.sCurrencies);
		assertEquals("fb-1", FuseAPI.sFacebookLogin);
		assertEquals("coins", FuseAPI.sPurchases.get(0).productId);
	}

	@Test
	public void currencyTypeBoundsAndPurchaseStateNames()
	{
		// Types 0 and 5 are dropped, so only 1 to 4 remain, each with value type times 10.
		for (int type = 0; type <= 5; ++type) {
			mFuse.s3eFuse_registerCurrency(type, type * 10);
		}
		assertEquals("{1=10, 2=20, 3=30, 4=40}", FuseAPI.sCurrencies.toString());

		// States 0 to 3 are recorded as purchased, canceled, refunded and unknown.
		for (int state = 0; state <= 3; ++state) {
			mFuse.s3eFuse_AndroidGPlayRegisterInAppPurchase(state, "coins", "order", "n", 0L, "sig", 1f, "$1");
		}
		String[] names = new String[4];
		for (int i = 0; i < 4; ++i) {
			VerifiedPurchase purchase = FuseAPI.sPurchases.get(i);
			names[i] = purchase.purchaseState;
		}
		assertEquals(Arrays.asList("purchased", "canceled", "refunded", "unknown"), Arrays.asList(names));
	}
}
