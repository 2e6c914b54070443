/*
 * Robolectric tests of the terms dialog activity, driven as the game drives it through s3eOffers
 * and TermsNDKWrapper. open starts an age-gated session, optionally waits for the terms download,
 * asks for the UI and builds the activity from the intent the main activity started. Tests cover
 * which views show, engine callbacks on accept, the under-age lockdown kept across recreation,
 * decline messages that change after a second download, link and back intents, and colours taken
 * from a UI config or left at defaults. The Harness.TermsRun rule supplies the main activity and a
 * server whose properties a test may change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsNDKWrapper;
import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.ui.TermsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest
{
	/**
	 * Compliance level handed as an int to s3eTermsInitSession, in open and in the decline test's
	 * second session.
	 */
	private static final int AGE_GATED = 2;

	@Rule
	public final Harness.TermsRun mRun = new Harness.TermsRun();

	/** Opens the dialog as s3eTermsShowUI does, in a session that needs it. */
	private ActivityController<TermsActivity> open(boolean awaitDownload) throws Exception
	{
		s3eOffers offers = new s3eOffers();
		offers.s3eTermsInitSession(false, false, AGE_GATED);
		// Waiting for the first download makes the dialog reflect downloaded settings; the colour
		// test passes false to get the defaults.
		if (awaitDownload) {
			Harness.awaitDownloads(1);
		}
		offers.s3eTermsShowUI();
		// The intent is taken from the main activity's started queue, so s3eTermsShowUI must run
		// first; setup drives create, start and resume.
		return Robolectric.buildActivity(TermsActivity.class, shadowOf(mRun.mMain).getNextStartedActivity()).setup();
	}

	private static View view(Activity activity, String name)
	{
		// View ids are resolved by name with the "velteno_" prefix from the app package's
		// resources.
		return activity.findViewById(activity.getResources().getIdentifier("velteno_" + name, "id", "com.velteno.deadahead"));
	}

	private static void accept(Activity dialog, String age)
	{
		((EditText) view(dialog, "ageEditText")).setText(age);
		view(dialog, "acceptButton").performClick();
		// Idling lets queued work run so engine callbacks are recorded before assertions read
		// them.
		Harness.idle();
	}

	/** The message of the dialog that the activity last showed (Robolectric's showDialog creates it only through onCreateDialog(int)). */
	private static String shownDialog(Activity activity)
	{
		// onCreateDialog is called again with the last shown id, so the message comes from a
		// freshly built dialog.
		AlertDialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
				ClassParameter.from(int.class, shadowOf(activity).getLastShownDialogId()), ClassParameter.from(Bundle.class, null));
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void ageTypedAndAcceptedMeetsTheCriteria() throws Exception
	{
		TermsActivity dialog = open(true).get();
		for (String shown : new String[] {"termsButton", "privacyButton", "eulaButton", "iAcceptLabel", "ageLabelTextView", "ageEditText"}) {
			assertEquals(shown, View.VISIBLE, view(dialog, shown).getVisibility());
		}
		assertEquals("Accept", ((Button) view(dialog, "acceptButton")).getText().toString());
		// Accept starts disabled until an age is typed.
		assertFalse(view(dialog, "acceptButton").isEnabled());

		accept(dialog, "20");
		// Age 20 passes the age gate: PendingDialogDisplay then CriteriaMet, and the activity
		// finishes.
		assertEquals(Arrays.asList("[PendingDialogDisplay]", "[CriteriaMet]"), Engine.calls());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void underAgeLocksDownForTheWaitTimeAcrossRecreation() throws Exception
	{
		ActivityController<TermsActivity> dialog = open(true);
		accept(dialog.get(), "10");
		// Age 10 fails the gate, showing the lockdown message with no CriteriaMet call.
		assertEquals("Sorry, you can't play this game right now.", shownDialog(dialog.get()));
		assertEquals(Collections.singletonList("[PendingDialogDisplay]"), Engine.calls());
		Bundle saved = new Bundle();
		dialog.saveInstanceState(saved);
		// Expiry is about now plus 600000 ms, that is ten minutes, within a 10 second tolerance.
		assertTrue(Math.abs(saved.getLong("lockdownExpiryTime") - System.currentTimeMillis() - 600000) < 10000);

		// Equal expiry after recreation shows the saved time is restored, not computed again.
		dialog.recreate();
		Bundle again = new Bundle();
		dialog.saveInstanceState(again);
		assertEquals(saved.getLong("lockdownExpiryTime"), again.getLong("lockdownExpiryTime"));
		assertTrue(again.getBoolean("lockdownDialogWasDisplayed"));
		assertEquals(saved.getIntegerArrayList("termsUIConfig"), again.getIntegerArrayList("termsUIConfig"));
	}

	@Test
	public void declineExplainsWhatIsRequiredAsTheDownloadDecides() throws Exception
	{
		TermsActivity dialog = open(true).get();
		view(dialog, "declineButton").performClick();
		assertEquals("You must accept the terms to play this game.", shownDialog(dialog));

		// Turning off requiresTermsAccept on the server and clearing the last-checked date in
		// stored config makes the next init download again.
		mRun.mServer.mTerms.setProperty("requiresTermsAccept", "false");
		SharedData stale = new SharedData(mRun.mMain);
		stale.loadStoredConfig();
		stale.setDateLastCheckedDate(null);
		stale.saveStoredConfig();
		new s3eOffers().s3eTermsInitSession(false, false, AGE_GATED);
		// The already open dialog updates from the second download: terms link gone, accept reads
		// OK, decline now asks for an age.
		Harness.awaitDownloads(2);
		assertEquals(View.GONE, view(dialog, "termsButton").getVisibility());
		assertEquals("OK", ((Button) view(dialog, "acceptButton")).getText().toString());
		view(dialog, "declineButton").performClick();
		assertEquals("You must enter your age to play this game.", shownDialog(dialog));
	}

	@Test
	public void linksAndBackOpenTheirScreens() throws Exception
	{
		TermsActivity dialog = open(true).get();
		view(dialog, "termsButton").performClick();
		assertEquals("http://terms.example/en/terms-of-service", shadowOf(dialog).getNextStartedActivity().getDataString());
		view(dialog, "privacyButton").performClick();
		assertEquals("http://terms.example/en/privacy-policy", shadowOf(dialog).getNextStartedActivity().getDataString());
		view(dialog, "eulaButton").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(dialog).getNextStartedActivity().getAction());

		dialog.onBackPressed();
		// Back sends the user to the home screen rather than back into the game.
		assertTrue(shadowOf(dialog).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void uiConfigColoursTheViewsElseTheDefaultsDo() throws Exception
	{
		TermsUIConfig config = new TermsUIConfig();
		config.introTitleColor = 0xffff0000;
		config.acceptButtonTextColor = 0xff00ff00;
		// The wrapper is set up directly with the config, then initTerms and displayDialog start
		// the activity from the main activity.
		TermsNDKWrapper.initTermsNDKWrapperFromJava(mRun.mMain, config, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED);
		TermsNDKWrapper wrapper = new TermsNDKWrapper();
		wrapper.initTerms(false);
		wrapper.displayDialog();
		TermsActivity skinned = Robolectric.buildActivity(TermsActivity.class, shadowOf(mRun.mMain).getNextStartedActivity()).setup().get();
		assertEquals(0xffff0000, ((TextView) view(skinned, "introTitleView")).getCurrentTextColor());
		assertEquals(0xff00ff00, ((TextView) view(skinned, "acceptButton")).getCurrentTextColor());

		TermsActivity plain = open(false).get();
		// Without a config the title and accept button keep default colours 0xff111111 and
		// 0xff124700.
		assertEquals(0xff111111, ((TextView) view(plain, "introTitleView")).getCurrentTextColor());
		assertEquals(0xff124700, ((TextView) view(plain, "acceptButton")).getCurrentTextColor());
	}
}
