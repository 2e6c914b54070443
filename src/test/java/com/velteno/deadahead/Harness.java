package com.velteno.deadahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.ideaworks3d.marmalade.Engine;
import com.velteno.deadahead.ajagplay.Main;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.termsserver.TermsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the game as the engine does: Main started, extensions created and called, callbacks read. */
public final class Harness
{
	/**
	 * Class names and static field names of the extension singletons. They must match exactly,
	 * because Class.forName and setStaticField throw otherwise; note that one field is "instance".
	 */
	private static final String[][] SINGLETONS = {
		{"com.solrarel.s3eAndroidBillingV3.s3eAndroidBillingV3", "instance"},
		{"com.solrarel.s3eAmazonBilling.s3eAmazonBilling", "sInstance"},
		{"com.solrarel.s3eSamsungIAP.s3eSamsungIAP", "sInstance"},
		{"com.solrarel.s3eFacebookSDK.s3eFacebookSDK", "sInstance"},
		{"com.solrarel.s3eFlurry.s3eFlurry", "sInstance"},
		{"com.solrarel.s3eFuse.s3eFuse", "sInstance"},
		{"com.solrarel.s3eGoogleGames.s3eGoogleGames", "sInstance"},
	};

	/** Forgets what earlier tests left in the engine and the extensions, then launches Main. */
	public static ActivityController<Main> launch() throws Exception
	{
		for (String[] singleton : SINGLETONS) {
			ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
		}
		// Drops any session an earlier test left active.
		Session.setActiveSession(null);
		Engine.sCallbacks.clear();
		// setup() takes Main through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(Main.class).setup();
	}

	public static void idle()
	{
		// Runs only the tasks already due on the main looper; work on other threads is not waited
		// for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work done on other threads. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		// At most 500 rounds of 10 ms, about 5 s. A timeout returns silently, so callers must
		// assert afterwards.
		for (int i = 0; i < 500 && !condition.call(); ++i) {
			idle();
			Thread.sleep(10);
		}
		// The last idle runs whatever was posted after the condition became true.
		idle();
	}

	/** Opens the screen that the caller started for a result and hands its answer back to the caller. */
	public static Activity answer(Activity caller) throws Exception
	{
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// Works only for explicit intents to Activity subclasses: getComponent() or asSubclass
		// fails otherwise. The screen is only created, and its result is read after an idle.
		Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).create().get();
		idle();
		// Returns the original intent so Main matches the result to its own request.
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
		return screen;
	}

	/** For a Terms test: launches Main and starts the Terms server stand-in before it, and stops the server after it. */
	public static class TermsRun extends ExternalResource
	{
		public Main mMain;
		public TermsServer mServer;

		@Override
		protected void before() throws Throwable
		{
			// Main is launched first, so startTerms drops any Terms observers registered during
			// launch.
			mMain = launch().get();
			mServer = startTerms();
		}

		@Override
		protected void after()
		{
			// Stopped after every test so no server outlives it.
			mServer.stop();
		}
	}

	/** Whether each Terms config download since startTerms succeeded. */
	public static final List<Boolean> sDownloads = Collections.synchronizedList(new ArrayList<Boolean>());

	/** Starts the Terms server stand-in, points the Terms endpoint at it and forgets earlier Terms sessions. */
	public static TermsServer startTerms() throws Exception
	{
		TermsActivityObservable.getInstance().removeAllObservers();
		TermsObservable.getInstance().removeAllObservers();
		sDownloads.clear();
		// Each notification counts as one ended download.
		TermsObservable.getInstance().addObserver((observable, event) -> sDownloads.add(TermsObservable.getInstance().downloadWasSuccessful()));
		TermsServer server = new TermsServer();
		server.proxyHttp();
		return server;
	}

	/** Waits a few seconds at most until that many Terms config downloads have ended, and answers how each ended. */
	public static List<Boolean> awaitDownloads(final int count) throws Exception
	{
		idleUntil(() -> sDownloads.size() >= count);
		// A copy, so downloads ending later do not change the list handed back.
		return new ArrayList<Boolean>(sDownloads);
	}
}
