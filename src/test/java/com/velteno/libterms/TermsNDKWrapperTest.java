/*
 * Drives one terms session through TermsNDKWrapper. It is set up once from Java with Main and an
 * age-gated level, then queried through instance methods for callback flags and dialog state, and
 * asked to show the documents and the dialog. Each screen it opens is read as Main's next started
 * intent, which must carry FLAG_ACTIVITY_NEW_TASK. The download goes to the server TermsRun
 * started.
 */
package com.velteno.libterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TermsNDKWrapperTest
{
	@Rule
	public final Harness.TermsRun mRun = new Harness.TermsRun();

	/**
	 * Takes the next started intent off the queue, so each display call needs exactly one read.
	 */
	private Intent started()
	{
		Intent intent = shadowOf(mRun.mMain).getNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	@Test
	public void wrapperRunsATermsSession() throws Exception
	{
		TermsNDKWrapper.initTermsNDKWrapperFromJava(mRun.mMain, null, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED);
		TermsNDKWrapper wrapper = new TermsNDKWrapper();
		assertTrue(wrapper.isInitialized());
		assertTrue(wrapper.initTerms(false));
		assertTrue(wrapper.ageVerificationPendingDialogDisplayCallbackCalled());
		// The pending callback has fired, but nothing is shown until displayDialog.
		assertFalse(wrapper.isDialogStillDisplayed());

		wrapper.displayTermsOfService();
		// Read before the download ends, so the URL is the built-in one; the privacy URL below
		// comes from the downloaded config.
		assertEquals("http://www.velteno.com/terms-of-service", started().getDataString());
		assertEquals(Arrays.asList(true), Harness.awaitDownloads(1));
		wrapper.displayPrivacyPolicy();
		assertEquals("http://terms.example/en/privacy-policy", started().getDataString());
		wrapper.displayEndUserLicenseAgreement();
		assertEquals(Intent.ACTION_VIEW, started().getAction());

		wrapper.displayDialog();
		assertEquals(TermsActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(wrapper.isDialogStillDisplayed());
		TermsActivityObservable.getInstance().setAgeOnAcceptance(30);
		// Acts as a press of accept at age 30.
		TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
		assertTrue(wrapper.ageVerificationCriteriaMetCallbackCalled());
		assertFalse(wrapper.ageVerificationCriteriaNotMetCallbackCalled());
		assertFalse(wrapper.isDialogStillDisplayed());

		assertTrue(wrapper.initTerms(false));
		// Starting a second session leaves a single observer, so the sessions do not stack
		// listeners.
		assertEquals(1, TermsActivityObservable.getInstance().countObservers());
	}
}
