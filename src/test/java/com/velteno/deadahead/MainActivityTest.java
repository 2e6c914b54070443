/*
 * Tests how Main deals with its lifecycle and start-up. Pause/stop and restart are passed on to
 * the Flurry session, seen through FlurryAgent.sSessionApiKey. A second launcher start that is not
 * the task root finishes. Activity results go to the extension that owns their request code,
 * checked by counting phrases in Main's log.
 */
package com.velteno.deadahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.solrarel.s3eAndroidBillingV3.s3eAndroidBillingV3;
import com.solrarel.s3eFlurry.s3eFlurry;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startForwardsTheLifecycleToTheExtensions() throws Exception
	{
		ActivityController<Main> main = Harness.launch();
		new s3eFlurry().s3eFlurryStart("flurry-key");
		assertEquals("flurry-key", FlurryAgent.sSessionApiKey);

		// Stopping clears the session key and restarting sets it again, so the key tracks the
		// activity's visible life.
		main.pause().stop();
		assertEquals(null, FlurryAgent.sSessionApiKey);
		main.restart().start().resume();
		assertEquals("flurry-key", FlurryAgent.sSessionApiKey);
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void secondLauncherStartThatIsNotTheTaskRootFinishes() throws Exception
	{
		Harness.launch();
		ActivityController<Main> second = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Set before create so that Main sees itself as a second launch.
		shadowOf(second.get()).setIsTaskRoot(false);
		second.create();
		assertTrue(second.get().isFinishing());
	}

	@Test
	public void activityResultsGoToTheirOwnerElseToSuper() throws Exception
	{
		ActivityController<Main> main = Harness.launch();
		// Only constructed; the test then expects the result for request code 5680 to reach this
		// extension.
		new s3eAndroidBillingV3();
		ShadowLog.clear();
		main.get().startActivityForResult(new Intent("billing"), 5680);
		shadowOf(main.get()).receiveResult(new Intent("billing"), 0, null);
		main.get().startActivityForResult(new Intent("other"), 77);
		shadowOf(main.get()).receiveResult(new Intent("other"), 0, null);

		String log = ShadowLog.getLogsForTag("MainActivity").toString();
		// Counts occurrences as pieces minus one; the log text is a list's toString ending in "]",
		// so a trailing match cannot be dropped by split.
		assertEquals(1, log.split("handled by s3eAndroidBillingV3").length - 1);
		assertEquals(1, log.split("onActivityResult end").length - 1);
	}
}
