/*
 * Tests the Flurry bridge against FlurryAgent statics: start records the session key, events are
 * logged with up to three parameters and a timed flag, timed events end, stopping the activity
 * ends the session and recreation restores the key.
 */
package com.solrarel.s3eFlurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.velteno.deadahead.Harness;
import com.velteno.deadahead.ajagplay.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class s3eFlurryTest
{
	private ActivityController<Main> mMain;
	private s3eFlurry mFlurry;

	@Before
	public void setUp() throws Exception
	{
		mMain = Harness.launch();
		FlurryAgent.sSessionApiKey = null;
		FlurryAgent.sEvents.clear();
		FlurryAgent.sTimedEvents.clear();
		mFlurry = new s3eFlurry();
		mFlurry.s3eFlurryStart("flurry-key");
	}

	@Test
	public void sessionAndEvents()
	{
		assertEquals("flurry-key", FlurryAgent.sSessionApiKey);
		mFlurry.s3eFlurrySetDebugLogEnabled();
		assertTrue(FlurryAgent.sLogEnabled);
		assertEquals(Log.VERBOSE, FlurryAgent.sLogLevel);

		mFlurry.s3eFlurryLogEvent("start", false);
		mFlurry.s3eFlurryLogEventParam1("level", "number", "1", true);
		mFlurry.s3eFlurryLogEventParam2("buy", "item", "sword", "price", "1", false);
		mFlurry.s3eFlurryLogEventParam3("boss", "name", "zed", "hp", "9", "zone", "2", true);
		// Each event reads as name, its parameters with keys in sorted order, and " timed" when
		// flagged.
		assertEquals(Arrays.asList("start {}", "level {number=1} timed", "buy {item=sword, price=1}",
				"boss {hp=9, name=zed, zone=2} timed"), FlurryAgent.sEvents);
		assertEquals(new HashSet<String>(Arrays.asList("level", "boss")), FlurryAgent.sTimedEvents);

		mMain.pause().stop();
		// Stopping the activity ends the session, clearing the key.
		assertNull(FlurryAgent.sSessionApiKey);
	}

	@Test
	public void timedEventsEndAndTheKeySurvivesRecreation()
	{
		mFlurry.s3eFlurryLogEventParam1("level", "number", "1", true);
		mFlurry.s3eFlurryLogEvent("boss", true);
		mFlurry.s3eFlurryEndTimedEvent("level");
		mFlurry.s3eFlurryEndTimedEventParam1("boss", "result", "won");
		// Ending both timed events, with or without a parameter, empties the timed set.
		assertEquals(Collections.emptySet(), FlurryAgent.sTimedEvents);

		mMain.recreate();
		// Recreation starts the session again with the same key.
		assertEquals("flurry-key", FlurryAgent.sSessionApiKey);
	}
}
