/*
 * Tests TermsImpl's decisions drawn from the state SharedData stores: which dialog parts are
 * required, which listener callback fires, when the config is fetched and how a change of
 * compliance level sets reaccept. Most tests write an earlier run's state with storeEarlierRun and
 * build TermsImpl with a controller that only counts download requests. They then read the outcome
 * back from a freshly loaded SharedData. The download test uses the constructor without a
 * controller, so a real download goes to the server that TermsRun starts, and the test waits for
 * it through Harness.awaitDownloads.
 */
package com.velteno.libterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velteno.deadahead.Harness;
import com.velteno.libterms.Terms.TermsComplianceLevel;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigController;
import com.velteno.libterms.model.TermsConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TermsImplTest
{
	private static final TermsComplianceLevel FULLY = TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT;
	private static final TermsComplianceLevel SENSITIVE = TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE;
	private static final TermsComplianceLevel GATED = TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED;
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Rule
	public final Harness.TermsRun mRun = new Harness.TermsRun();

	/**
	 * Listener callbacks in the order they fired, cleared by run.
	 */
	private final List<String> mHeard = new ArrayList<String>();
	private int mDownloads;

	private final TermsListener mListener = new TermsListener() {
		public void ageVerificationCriteriaNotMet() { mHeard.add("not met"); }
		public void ageVerificationCriteriaMet() { mHeard.add("met"); }
		public void ageVerificationPendingDialogDisplay() { mHeard.add("dialog"); }
	};

	/** Counts the downloads asked for, and downloads nothing. */
	private final TermsConfigController mController = new TermsConfigController() {
		public void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharedData, boolean isPreCoppa, Integer ageWhenAccepted, TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage) { }
		public void startDownloadTermsConfig(TermsConfigControllerListener listener) { mDownloads++; }
		public TermsConfig getCurrentTermsConfig() { return null; }
	};

	/**
	 * Loads a new SharedData each time, so the assertions see what was saved rather than an object
	 * held in memory.
	 */
	private SharedData stored()
	{
		SharedData data = new SharedData(mRun.mMain);
		data.loadStoredConfig();
		return data;
	}

	/** Stores what an earlier run left: a config checked daysAgo, and an accept at that age unless null. */
	private void storeEarlierRun(TermsComplianceLevel level, Integer ageRequired, Boolean requiresTermsAccept, long daysAgo, Integer acceptedAge)
	{
		SharedData data = stored();
		TermsConfig config = new TermsConfig();
		config.setVersion(2);
		config.setAgeRequired(ageRequired);
		config.setRequiresTermsAccept(requiresTermsAccept);
		data.setLastTermsConfig(config);
		data.setDateLastCheckedDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		data.setPreviousTermsComplianceLevel(level);
		// A null acceptedAge stores the state of a user who never accepted, with the age saved as
		// 0.
		data.setHasAcceptedOnFirstRun(acceptedAge != null);
		data.setAgeOfUserOnAccept(acceptedAge != null ? acceptedAge : 0);
		data.setReacceptIsPending(false);
		data.saveStoredConfig();
	}

	private TermsImpl run(boolean preCoppa, TermsComplianceLevel level)
	{
		mHeard.clear();
		return new TermsImpl(mRun.mMain, mListener, mController, null, preCoppa, level, null, null);
	}

	/** Runs a session and answers terms accept, age gate and may pass under age, as the dialog logic decided. */
	private String logic(boolean preCoppa, TermsComplianceLevel level)
	{
		run(preCoppa, level);
		SharedData data = stored();
		// Packs the three stored flags into letters, upper case when true: T for terms accept, A
		// for age gate, U for may pass under age; for example "TaU" means terms required, no age
		// gate, may pass under age.
		return (data.getTermAcceptanceRequired() ? "T" : "t") + (data.getAgeGateRequired() ? "A" : "a") + (data.getCanPassUnderAge() ? "U" : "u");
	}

	@Test
	public void dialogLogicForEachCaseWithAndWithoutServerOverrides()
	{
		// Indexed by preCoppa (true first) and then by the level in the order FULLY, SENSITIVE,
		// GATED, so index 3 is not preCoppa and FULLY.
		String[] expected = {"tau", "taU", "tau", "TaU", "TAU", "TAu"};
		String[] disabled = {"tau", "taU", "tau", "taU", "taU", "tau"};
		String[] enabled = {"TAu", "TAU", "TAu", "TAU", "TAU", "TAu"};
		int i = 0;
		for (boolean preCoppa : new boolean[] {true, false}) {
			for (TermsComplianceLevel level : new TermsComplianceLevel[] {FULLY, SENSITIVE, GATED}) {
				// A config with no ageRequired and no requiresTermsAccept adds no server override;
				// ageRequired 0 with false turns terms and gate off, and 16 with true turns both
				// on.
				storeEarlierRun(level, null, null, 1, null);
				assertEquals(expected[i], logic(preCoppa, level));
				storeEarlierRun(level, 0, false, 1, null);
				assertEquals(disabled[i], logic(preCoppa, level));
				storeEarlierRun(level, 16, true, 1, null);
				assertEquals(enabled[i], logic(preCoppa, level));
				++i;
			}
		}
	}

	@Test
	public void dialogIsRequiredUntilAcceptedAndAgainForReacceptOrAnOlderAge()
	{
		storeEarlierRun(FULLY, 0, false, 1, null);
		run(false, FULLY);
		// Nothing to accept, so the criteria are met at once with no dialog.
		assertEquals("[met]", mHeard.toString());

		storeEarlierRun(FULLY, 13, true, 1, null);
		run(false, FULLY);
		assertEquals("[dialog]", mHeard.toString());

		storeEarlierRun(GATED, 13, true, 1, 20);
		run(false, GATED);
		assertEquals("[met]", mHeard.toString());

		SharedData data = stored();
		data.setReacceptIsPending(true);
		data.saveStoredConfig();
		run(false, GATED);
		// A pending reaccept brings the dialog back even though the user accepted at 20.
		assertEquals("[dialog]", mHeard.toString());

		storeEarlierRun(GATED, 21, true, 1, 20);
		run(false, GATED);
		// The required 21 is above the accepted age of 20, so an age-gated run asks again; with no
		// required age it is met, and an age-sensitive run reports not met instead.
		assertEquals("[dialog]", mHeard.toString());
		storeEarlierRun(GATED, null, true, 1, 20);
		run(false, GATED);
		assertEquals("[met]", mHeard.toString());
		storeEarlierRun(SENSITIVE, 21, true, 1, 20);
		run(false, SENSITIVE);
		assertEquals("[not met]", mHeard.toString());
	}

	@Test
	public void configIsFetchedWhenNeverCheckedOrOlderThanTwoWeeks()
	{
		// Nothing is stored yet, so this run downloads; 13 days old does not download, 15 days old
		// does, which gives the expected count of 2.
		run(false, FULLY);
		storeEarlierRun(FULLY, 13, true, 13, null);
		run(false, FULLY);
		storeEarlierRun(FULLY, 13, true, 15, null);
		// flushCache leaves no stored config and no last-checked date.
		run(false, FULLY).flushCache();
		assertEquals(2, mDownloads);
		assertNull(stored().getLastTermsConfig());
		assertNull(stored().getDateLastCheckedDate());
	}

	@Test
	public void downloadLandsInTheStoredStateAndAFailureIsRetriedOnce() throws Exception
	{
		new TermsImpl(mRun.mMain, mListener, false, FULLY, null, null);
		assertEquals(Arrays.asList(true), Harness.awaitDownloads(1));
		SharedData data = stored();
		assertEquals("US", data.getCountryCode());
		assertFalse(data.getReacceptIsPending());
		assertNotNull(data.getDateLastCheckedDate());
		assertEquals(Integer.valueOf(13), data.getLastTermsConfig().getAgeRequired());

		// Stopping the server and clearing the date forces a new download that fails.
		mRun.mServer.stop();
		data.setDateLastCheckedDate(null);
		data.saveStoredConfig();
		new TermsImpl(mRun.mMain, mListener, false, FULLY, null, null);
		// Expects one failure and one retry; asking for 4 makes idleUntil poll up to its limit, so
		// a second retry would also be seen.
		assertEquals(Arrays.asList(true, false, false), Harness.awaitDownloads(4));
		assertNull(stored().getDateLastCheckedDate());
	}

	@Test
	public void complianceLevelChangeSetsReacceptAsTheLevelsRequire()
	{
		storeEarlierRun(FULLY, 13, true, 1, 20);
		// FULLY to GATED makes the user reaccept, resets the stored age to 0 and drops the config.
		run(false, GATED);
		assertTrue(stored().getReacceptIsPending());
		assertEquals(Integer.valueOf(0), stored().getAgeOfUserOnAccept());
		assertNull(stored().getLastTermsConfig());

		storeEarlierRun(SENSITIVE, 13, true, 1, 20);
		run(false, GATED);
		assertFalse(stored().getReacceptIsPending());
		storeEarlierRun(SENSITIVE, null, true, 1, 12);
		// SENSITIVE to GATED asks for reaccept here with an accepted age of 12 and no stored
		// required age, but not above with 20 against 13.
		run(false, GATED);
		assertTrue(stored().getReacceptIsPending());

		storeEarlierRun(GATED, 21, true, 1, 20);
		run(false, SENSITIVE);
		assertTrue(stored().getReacceptIsPending());
		// GATED to SENSITIVE with 21 required asks for reaccept but keeps the age of 20.
		assertEquals(Integer.valueOf(20), stored().getAgeOfUserOnAccept());
	}
}
