package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for Flurry analytics (com.flurry.android.FlurryAgent): nothing is sent, what would be
 * sent is kept in memory. Only the members that s3eFlurry calls.
 */
public final class FlurryAgent
{
	/** The api key of the running session, null when no session runs. */
	public static String sSessionApiKey = null;
	/** Each logged event as "id params[ timed]". */
	public static final List<String> sEvents = new ArrayList<String>();
	/** Timed events not yet ended. */
	public static final Set<String> sTimedEvents = new HashSet<String>();
	public static boolean sLogEnabled = false;
	public static int sLogLevel = 0;

	public static void onStartSession(Context context, String apiKey)
	{
		sSessionApiKey = apiKey;
	}

	public static void onEndSession(Context context)
	{
		sSessionApiKey = null;
	}

	public static void setLogEnabled(boolean enabled)
	{
		sLogEnabled = enabled;
	}

	public static void setLogLevel(int level)
	{
		sLogLevel = level;
	}

	public static void logEvent(String eventId, boolean timed)
	{
		logEvent(eventId, Collections.<String, String>emptyMap(), timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		sEvents.add(eventId + " " + new TreeMap<String, String>(parameters) + (timed ? " timed" : ""));
		if (timed) {
			sTimedEvents.add(eventId);
		}
	}

	public static void endTimedEvent(String eventId)
	{
		sTimedEvents.remove(eventId);
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters)
	{
		sEvents.add(eventId + " " + new TreeMap<String, String>(parameters) + " ended");
		sTimedEvents.remove(eventId);
	}
}
