/*
 * Tests the Play billing v3 bridge against an IabHelper whose statics hold the catalogue, owned
 * purchases and whether the next purchase pays. billing() inits with a key and the payload prefix
 * "pre-", queries four skus with consumable flags and idles; buy launches a flow and lets
 * Harness.answer complete it. Tests check item data, the purchase callback format, payload checks
 * against prefix plus sku, consumption of consumables, revocation and failures before setup or
 * after the prefix changes.
 */
package com.solrarel.s3eAndroidBillingV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ideaworks3d.marmalade.Engine;
import com.solrarel.s3eAndroidBillingV3.util.IabHelper;
import com.solrarel.s3eAndroidBillingV3.util.Purchase;
import com.solrarel.s3eAndroidBillingV3.util.SkuDetails;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class s3eAndroidBillingV3Test
{
	/**
	 * Parallel to CONSUMABLE: only coins is consumable, and ghost is missing from the catalogue so
	 * it gives no item data.
	 */
	private static final String[] SKUS = {"coins", "noads", "vip", "ghost"};
	private static final boolean[] CONSUMABLE = {true, false, false, false};

	private Main mMain;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch().get();
		IabHelper.sCatalogue.clear();
		IabHelper.sOwned.clear();
		IabHelper.sNextPurchasePaid = false;
		IabHelper.sCatalogue.put("coins", new SkuDetails("coins", "Coins", "100 coins", "$1", 1000000, "USD"));
		IabHelper.sCatalogue.put("noads", new SkuDetails("noads", "No ads", "Removes ads", "$2", 2000000, "USD"));
		IabHelper.sCatalogue.put("vip", new SkuDetails("vip", "VIP", "VIP pass", "$5", 5000000, "USD"));
	}

	private s3eAndroidBillingV3 billing(boolean skipCheckIfPayloadIsEmpty)
	{
		s3eAndroidBillingV3 billing = new s3eAndroidBillingV3();
		billing.s3eAndroidBillingV3_init("public-key", "pre-", skipCheckIfPayloadIsEmpty);
		billing.s3eAndroidBillingV3_queryInventory(SKUS, CONSUMABLE);
		Harness.idle();
		return billing;
	}

	private void buy(s3eAndroidBillingV3 billing, String sku, boolean paid) throws Exception
	{
		IabHelper.sNextPurchasePaid = paid;
		billing.s3eAndroidBillingV3_launchPurchaseFlow(sku);
		Harness.answer(mMain);
	}

	private static void assertPurchased(String call, String sku)
	{
		// A successful purchase carries a "token-" token and ends with the payload "pre-" plus the
		// sku.
		assertTrue(call, call.startsWith("[PurchaseFinished, " + sku + ", true, token-") && call.endsWith(", pre-" + sku + "]"));
	}

	@Test
	public void queryThenPurchase() throws Exception
	{
		s3eAndroidBillingV3 billing = billing(false);
		assertEquals(Arrays.asList("[ItemDataReceived, coins, Coins, 100 coins, $1, 1000000, USD]",
				"[ItemDataReceived, noads, No ads, Removes ads, $2, 2000000, USD]",
				"[ItemDataReceived, vip, VIP, VIP pass, $5, 5000000, USD]"), Engine.calls());
		Engine.sCallbacks.clear();

		buy(billing, "coins", false);
		buy(billing, "coins", true);
		buy(billing, "noads", true);
		// An unknown sku first reports a failed purchase to the engine, then throws.
		try {
			billing.s3eAndroidBillingV3_launchPurchaseFlow("unknown");
			fail();
		} catch (InvalidParameterException e) {
			// the engine is told first
		}
		List<String> calls = Engine.calls();
		assertEquals("[PurchaseFinished, coins, false, null, null, 0, null]", calls.get(0));
		assertPurchased(calls.get(1), "coins");
		assertPurchased(calls.get(2), "noads");
		assertEquals("[PurchaseFinished, unknown, false, null, null, 0, null]", calls.get(3));
		assertEquals(4, calls.size());
		// Only noads stays owned; the paid coins, being consumable, were consumed.
		assertEquals(Arrays.asList("noads"), Arrays.asList(IabHelper.sOwned.keySet().toArray()));
	}

	@Test
	public void ownedPurchasesAreProvidedRevokedOrConsumedWhenTheirPayloadChecks()
	{
		// The second argument is the purchase state: vip's 2 is reported as revoked, and noads has
		// an empty payload.
		IabHelper.sOwned.put("coins", new Purchase("coins", 0, "pre-coins"));
		IabHelper.sOwned.put("noads", new Purchase("noads", 0, ""));
		IabHelper.sOwned.put("vip", new Purchase("vip", 2, "pre-vip"));
		billing(false);
		// The sublist skips the three item-data calls; with the check on, empty-payload noads is
		// not reported.
		List<String> calls = Engine.calls().subList(3, Engine.calls().size());
		assertEquals(2, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("[ItemRevoked, vip, 2, token-"));
		assertPurchased(calls.get(1), "coins");
		assertEquals(false, IabHelper.sOwned.containsKey("coins"));

		Engine.sCallbacks.clear();
		// Skipping the check for empty payloads reports noads as owned with an empty payload,
		// ending ", ]".
		billing(true);
		calls = Engine.calls().subList(3, Engine.calls().size());
		assertTrue(calls.get(0), calls.get(0).startsWith("[PurchaseFinished, noads, true, token-") && calls.get(0).endsWith(", ]"));
		assertTrue(calls.get(1), calls.get(1).startsWith("[ItemRevoked, vip, 2, token-"));
	}

	@Test
	public void purchaseBeforeSetupHasFinishedFails()
	{
		s3eAndroidBillingV3 billing = new s3eAndroidBillingV3();
		billing.s3eAndroidBillingV3_init("public-key", "pre-", false);
		// Without the query and idle, setup has not finished, so the purchase fails at once.
		billing.s3eAndroidBillingV3_launchPurchaseFlow("coins");
		assertEquals(Arrays.asList("[PurchaseFinished, coins, false, null, null, 0, null]"), Engine.calls());
	}

	@Test
	public void purchaseWithAnotherPayloadFailsWithAnAlert() throws Exception
	{
		s3eAndroidBillingV3 billing = billing(false);
		Engine.sCallbacks.clear();
		IabHelper.sNextPurchasePaid = true;
		billing.s3eAndroidBillingV3_launchPurchaseFlow("noads");
		// Re-init changes the prefix before the flow is answered, so "pre-noads" no longer
		// matches, the purchase fails and an alert explains it.
		billing.s3eAndroidBillingV3_init("public-key", "changed-", false);
		Harness.idle();
		Harness.answer(mMain);
		assertEquals(Arrays.asList("[PurchaseFinished, noads, false, null, null, 0, null]"), Engine.calls());
		assertEquals("Error purchasing. Authenticity verification failed.",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
