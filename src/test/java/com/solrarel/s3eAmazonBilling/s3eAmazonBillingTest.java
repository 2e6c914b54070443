/*
 * Tests the Amazon billing bridge against a PurchasingManager whose static fields hold the user
 * id, catalogue, receipts, revoked skus and whether the next purchase pays. setUp resets them and
 * clears the "skus" preferences, where paid but unfinished purchases wait. Tests cover init
 * reporting item data and owned entitlements, purchase results, an unfinished payment reported
 * again on the next init, a sku both owned and revoked, and receipts read again for a new user
 * after resume.
 */
package com.solrarel.s3eAmazonBilling;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class s3eAmazonBillingTest
{
	private ActivityController<Main> mMain;
	private SharedPreferences mPending;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch();
		// Pending purchases are stored as a count under "skus" and entries "sku_0" onward.
		mPending = mMain.get().getSharedPreferences("skus", Context.MODE_PRIVATE);
		mPending.edit().clear().commit();
		PurchasingManager.sUserId = "user-1";
		PurchasingManager.sCatalogue.clear();
		PurchasingManager.sReceipts.clear();
		PurchasingManager.sRevokedSkus.clear();
		PurchasingManager.sNextPurchasePaid = false;
		PurchasingManager.sCatalogue.put("gold", new Item("gold", Item.ItemType.CONSUMABLE, "$1", "Gold", "A bag of gold"));
		PurchasingManager.sCatalogue.put("level2", new Item("level2", Item.ItemType.ENTITLED, "$2", "Level 2", "Unlocks level 2"));
	}

	private s3eAmazonBilling init()
	{
		s3eAmazonBilling billing = new s3eAmazonBilling();
		// "ghost" is not in the catalogue, so it yields no item data.
		billing.s3eAmazonBilling_init(new String[] {"gold", "level2", "ghost"});
		Harness.idle();
		return billing;
	}

	private static List<String> sorted(List<String> calls)
	{
		// Sorts in place and returns the same list, so assertions do not rely on callback order.
		Collections.sort(calls);
		return calls;
	}

	@Test
	public void initReportsItemsAndEntitlementsThenPurchases()
	{
		PurchasingManager.sReceipts.add(new Receipt("level2", Item.ItemType.ENTITLED));
		s3eAmazonBilling billing = init();
		assertEquals(Arrays.asList("[ItemDataReceived, gold, Gold, A bag of gold, $1]",
				"[ItemDataReceived, level2, Level 2, Unlocks level 2, $2]",
				"[PurchaseFinished, level2, true]"), sorted(Engine.calls()));
		Engine.sCallbacks.clear();

		// Unpaid gold finishes false, paid gold true and is stored as sku_0, and the unknown ghost
		// finishes false.
		billing.s3eAmazonBilling_initiatePurchaseRequest("gold");
		Harness.idle();
		PurchasingManager.sNextPurchasePaid = true;
		billing.s3eAmazonBilling_initiatePurchaseRequest("gold");
		Harness.idle();
		billing.s3eAmazonBilling_initiatePurchaseRequest("ghost");
		Harness.idle();
		assertEquals(Arrays.asList("[PurchaseFinished, gold, false]", "[PurchaseFinished, gold, true]",
				"[PurchaseFinished, ghost, false]"), Engine.calls());
		assertEquals("gold", mPending.getString("sku_0", null));

		billing.s3eAmazonBilling_finishSuccessfulPayment("gold");
		// Finishing the payment brings the pending count back to 0.
		assertEquals(0, mPending.getInt("skus", 0));
	}

	@Test
	public void unfinishedPaymentIsReportedAgainWhenTheSdkIsNextAvailable()
	{
		PurchasingManager.sNextPurchasePaid = true;
		init().s3eAmazonBilling_initiatePurchaseRequest("gold");
		Harness.idle();
		Engine.sCallbacks.clear();

		init();
		// The paid but unfinished gold is reported first on the next init, and the pending count
		// reads 0 afterwards.
		assertEquals("[PurchaseFinished, gold, true]", Engine.calls().get(0));
		assertEquals(0, mPending.getInt("skus", 0));
	}

	@Test
	public void entitledSkuIsNotRevokedInTheSameUpdate()
	{
		PurchasingManager.sReceipts.add(new Receipt("level2", Item.ItemType.ENTITLED));
		PurchasingManager.sRevokedSkus.addAll(Arrays.asList("level2", "level3"));
		init();
		List<String> calls = Engine.calls();
		// After the two item-data calls, level3 is revoked while level2, both owned and revoked,
		// is only reported as owned.
		assertEquals(Arrays.asList("[ItemRevoked, level3]", "[PurchaseFinished, level2, true]"), calls.subList(2, calls.size()));
	}

	@Test
	public void newUserReadsReceiptsFromTheBeginning()
	{
		PurchasingManager.sReceipts.add(new Receipt("level2", Item.ItemType.ENTITLED));
		init();
		Engine.sCallbacks.clear();

		PurchasingManager.sUserId = "user-2";
		PurchasingManager.sReceipts.clear();
		PurchasingManager.sReceipts.add(new Receipt("level3", Item.ItemType.ENTITLED));
		// Pausing and resuming under a new user id reads that user's receipts, so level3 follows
		// the two sorted item-data calls.
		mMain.pause().resume();
		Harness.idle();
		assertEquals("[PurchaseFinished, level3, true]", sorted(Engine.calls()).get(2));
	}
}
