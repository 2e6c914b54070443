/*
 * Tests that the alert bridge reports the pressed button to the engine as an index and shows no
 * second alert while one is open.
 */
package com.solrarel.s3eAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;

import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class s3eAlertTest
{
	private s3eAlert mAlert;

	@Before
	public void setUp() throws Exception
	{
		Harness.launch();
		mAlert = new s3eAlert();
	}

	private AlertDialog show(String negative, String positive)
	{
		mAlert.s3eAlertShow("Title", "Message", negative, positive);
		// Idling lets the dialog be created before the latest alert is read.
		Harness.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		Harness.idle();
	}

	@Test
	public void showReportsTheClickedButtonAndRefusesASecondAlert()
	{
		AlertDialog dialog = show("No", "Yes");
		ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
		assertEquals("Title", shadow.getTitle().toString());
		assertEquals("Message", shadow.getMessage().toString());

		// A second show while the first is open returns the same dialog, and only one click is
		// reported.
		assertSame(dialog, show("Other", "Alert"));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("[ButtonClicked, 1]"), Engine.calls());
	}

	@Test
	public void buttonIndexesAndDismiss()
	{
		click(show("", "Alone"), AlertDialog.BUTTON_POSITIVE);
		click(show("No", "Yes"), AlertDialog.BUTTON_NEGATIVE);
		show("No", "").dismiss();
		Harness.idle();
		// Positive alone gives 0, negative of two gives 0 (positive of two gives 1 above), and
		// dismissing without a click gives -1.
		assertEquals(Arrays.asList("[ButtonClicked, 0]", "[ButtonClicked, 0]", "[ButtonClicked, -1]"), Engine.calls());
	}
}
