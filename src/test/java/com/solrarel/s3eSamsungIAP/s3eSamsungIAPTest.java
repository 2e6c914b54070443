/*
 * Tests s3eSamsungIAP against the static catalogue, the owned-item list and the next-payment flag
 * held by SamsungIapHelper. setUp launches Main, clears those statics, stocks the catalogue with
 * sword and shield and initialises the extension. Purchases and account checks are started as
 * activities for a result. Harness.answer builds the started screen and hands its own result back
 * to Main, while receive answers the next started intent with a result chosen by the test.
 * Outcomes are read from Engine callbacks and from the title and message of the newest alert
 * dialog.
 */
package com.solrarel.s3eSamsungIAP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ideaworks3d.marmalade.Engine;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ItemVO;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class s3eSamsungIAPTest
{
	private Main mMain;
	private s3eSamsungIAP mIap;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch().get();
		SamsungIapHelper.sCatalogue.clear();
		SamsungIapHelper.sOwned.clear();
		// While this is false, the next payment screen cancels; the test checks this through the
		// "Payment cancelled" dialog.
		SamsungIapHelper.sNextPaymentPaid = false;
		SamsungIapHelper.sCatalogue.put("sword", new ItemVO("sword", "Sword", "$1", "00"));
		SamsungIapHelper.sCatalogue.put("shield", new ItemVO("shield", "Shield", "$2", "01"));
		mIap = new s3eSamsungIAP();
		mIap.s3eSamsungIAP_init("group-1", 0);
	}

	/**
	 * Answers the next intent Main started for a result with the given code and data, then idles
	 * so that the callbacks and dialogs follow.
	 */
	private void receive(int resultCode, Intent data)
	{
		shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, resultCode, data);
		Harness.idle();
	}

	private static String dialog()
	{
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return dialog.getTitle() + ": " + dialog.getMessage();
	}

	@Test
	public void itemListInboxAndPurchases() throws Exception
	{
		SamsungIapHelper.sOwned.add(SamsungIapHelper.sCatalogue.get("shield"));
		mIap.s3eSamsungIAP_getItemList();
		Harness.idle();
		assertEquals(Arrays.asList("[ItemDataReceived, sword, Sword, $1]", "[ItemDataReceived, shield, Shield, $2]"), Engine.calls());
		// Cleared so that the later assertion sees only the inbox and purchase callbacks.
		Engine.sCallbacks.clear();

		mIap.s3eSamsungIAP_getItemsInbox();
		// The shield added to sOwned above is reported from the inbox as a finished purchase.
		Harness.answer(mMain);
		mIap.s3eSamsungIAP_startPurchase("sword");
		Harness.answer(mMain);
		// Read right after the cancelled purchase, before the paid purchase can show a newer
		// dialog.
		String cancelled = dialog();
		SamsungIapHelper.sNextPaymentPaid = true;
		mIap.s3eSamsungIAP_startPurchase("sword");
		Harness.answer(mMain);
		assertEquals(Arrays.asList("[PurchaseFinished, shield, true]", "[PurchaseFinished, sword, false]",
				"[PurchaseFinished, sword, true]"), Engine.calls());
		assertEquals("Payment cancelled: The payment was cancelled.", cancelled);
	}

	@Test
	public void cancelledAccountFailsThePendingPurchase()
	{
		// Lets the work posted by init finish before the purchase starts.
		Harness.idle();
		mIap.s3eSamsungIAP_startPurchase("sword");
		Harness.idle();
		// Cancelling the first started screen (the account step) fails the purchase that was
		// waiting for it.
		receive(Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("[PurchaseFinished, sword, false]"), Engine.calls());
		assertEquals("Samsung account: Authentication has been cancelled.", dialog());
	}

	@Test
	public void inboxIsReadPageByPage() throws Exception
	{
		for (int i = 0; i < 16; ++i) {
			// Sixteen owned items, with item3 differing in its last field; the assertions expect
			// 15 callbacks, with item15 last.
			SamsungIapHelper.sOwned.add(new ItemVO("item" + i, "Item", "$1", i == 3 ? "00" : "01"));
		}
		Harness.idle();
		mIap.s3eSamsungIAP_getItemsInbox();
		Harness.answer(mMain);
		assertEquals(15, Engine.calls().size());
		assertEquals("[PurchaseFinished, item15, true]", Engine.calls().get(14));
	}

	@Test
	public void paymentErrorStatusFailsThePurchase() throws Exception
	{
		Harness.idle();
		mIap.s3eSamsungIAP_startPurchase("sword");
		// Runs the account step, so the intent that receive answers next is the payment screen.
		Harness.answer(mMain);
		receive(Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", 100).putExtra("ERROR_STRING", "Card declined"));
		assertEquals(Collections.singletonList("[PurchaseFinished, sword, false]"), Engine.calls());
		assertEquals("Payment error: Card declined", dialog());
		// The error dialog must still be on screen after the callback.
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
	}
}
