/*
 * Tests s3eOffers, the engine-side terms entry point. s3eTermsInitSession takes the preCoppa flag,
 * a second flag and an int for the compliance level, and reports its outcome as Engine callbacks:
 * PendingDialogDisplay, CriteriaMet or CriteriaNotMet. The URL getters return built-in URLs until
 * the config download ends and the downloaded ones after it. Each test uses the server that
 * TermsRun starts, and waits for downloads through Harness.awaitDownloads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class s3eOffersTest
{
	/**
	 * The ints the engine passes for the compliance levels.
	 */
	private static final int FULLY_COMPLIANT = 0;
	private static final int AGE_SENSITIVE = 1;
	private static final int AGE_GATED = 2;

	@Rule
	public final Harness.TermsRun mRun = new Harness.TermsRun();

	/**
	 * Acts as a press of the dialog's accept button at the given age.
	 */
	private static void accept(int age)
	{
		TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
		TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
	}

	@Test
	public void firstRunDownloadsShowsTheDialogAndAcceptMeetsTheCriteria() throws Exception
	{
		s3eOffers offers = new s3eOffers();
		offers.s3eTermsInitSession(false, false, FULLY_COMPLIANT);
		assertEquals(Arrays.asList("[PendingDialogDisplay]"), Engine.calls());
		assertEquals("http://www.velteno.com/terms-of-service", offers.s3eTermsUrlForTOS());

		assertEquals(Arrays.asList(true), Harness.awaitDownloads(1));
		assertEquals("http://terms.example/en/terms-of-service", offers.s3eTermsUrlForTOS());
		assertEquals("http://terms.example/en/privacy-policy", offers.s3eTermsUrlForPrivacyPolicy());
		assertEquals("http://terms.example/en/eula", offers.s3eTermsUrlForEULA());
		offers.s3eTermsShowUI();
		assertEquals(TermsActivity.class.getName(), shadowOf(mRun.mMain).getNextStartedActivity().getComponent().getClassName());

		accept(20);
		assertEquals(Arrays.asList("[PendingDialogDisplay]", "[CriteriaMet]"), Engine.calls());
		// After acceptance the TOS getter returns null.
		assertNull(offers.s3eTermsUrlForTOS());
		SharedData stored = new SharedData(mRun.mMain);
		stored.loadStoredConfig();
		assertEquals(Integer.valueOf(20), stored.getAgeOfUserOnAccept());
		// The accepted version 2 and the age of 20 are saved, so a later session can read them.
		assertEquals(Integer.valueOf(2), stored.getVersionUserAccepted());

		Engine.sCallbacks.clear();
		new s3eOffers().s3eTermsInitSession(false, false, FULLY_COMPLIANT);
		// With the accept stored, a new session meets the criteria at once, with no dialog.
		assertEquals(Arrays.asList("[CriteriaMet]"), Engine.calls());
	}

	@Test
	public void preCoppaFullyCompliantMeetsTheCriteriaAtOnce()
	{
		new s3eOffers().s3eTermsInitSession(true, false, FULLY_COMPLIANT);
		assertEquals(Arrays.asList("[CriteriaMet]"), Engine.calls());
	}

	@Test
	public void preCoppaAgeGatedWaitsForTheDownload() throws Exception
	{
		s3eOffers offers = new s3eOffers();
		offers.s3eTermsInitSession(true, false, AGE_GATED);
		// A pre-COPPA age-gated session reports nothing until the download has ended.
		assertEquals(Collections.emptyList(), Engine.calls());
		assertEquals(Arrays.asList(true), Harness.awaitDownloads(1));
		assertEquals(Arrays.asList("[PendingDialogDisplay]"), Engine.calls());
		offers.s3eTermsInitSession(true, false, AGE_GATED);
		assertEquals(1, TermsActivityObservable.getInstance().countObservers());
	}

	@Test
	public void ageSensitiveUserUnderTheRequiredAgeFailsTheCriteria() throws Exception
	{
		s3eOffers offers = new s3eOffers();
		offers.s3eTermsInitSession(false, false, AGE_SENSITIVE);
		assertEquals(Arrays.asList(true), Harness.awaitDownloads(1));
		// 12 is below the required age, so an age-sensitive session reports CriteriaNotMet.
		accept(12);
		assertEquals(Arrays.asList("[PendingDialogDisplay]", "[CriteriaNotMet]"), Engine.calls());
		offers.s3eTermsCloseSession();
	}
}
