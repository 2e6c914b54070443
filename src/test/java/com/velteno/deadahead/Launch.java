package com.velteno.deadahead;

import android.content.Intent;

import com.velteno.deadahead.ajagplay.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: launches Main under Robolectric, with the engine stand-in, through its whole life, logging to stdout. */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch()
	{
		// Sends Robolectric's log to stdout.
		ShadowLog.stream = System.out;
		// A launcher intent, as a home screen start would send; Robolectric reports the activity
		// as task root, so Main does not finish itself.
		ActivityController<Main> main = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Nothing is asserted: the test passes if no lifecycle step throws.
		main.create().start().resume().pause().stop().destroy();
	}
}
