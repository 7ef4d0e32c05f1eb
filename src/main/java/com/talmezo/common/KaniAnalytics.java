/*
 * Sends screen views and events to Google Analytics through a shared static Tracker, so native
 * code can report them through static methods. The constructor gets the EasyTracker instance, sets
 * default values for two custom dimensions and sends an app-start event. Until the constructor has
 * run, mGoogleTracker is null and every static method does nothing. Custom dimension and metric
 * values are set on the tracker, so they go out with later hits, and are also copied into local
 * maps, which are used only for log output.
 */
package com.talmezo.common;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class KaniAnalytics
{
	public static Tracker mGoogleTracker = null;
		
	Activity mMainActivity = null;
	
	private static Map<Integer, String> mCustomDimensions = new HashMap<Integer, String>();
	private static Map<Integer, Long> mCustomMetrics = new HashMap<Integer, Long>();

	/**
	 * Dimension slot indexes; setCustomDimension turns index 1 into the tracker key "&cd1".
	 */
	public static int CustomDimensionGender 				= 1;
	public static int CustomDimensionLoggedToFacebook		= 2;
	
	public static String mCurrentView;
	
	public KaniAnalytics(Activity act)
	{
		mMainActivity = act;	
		// The tracker has to be assigned before the default dimensions are set, because
		// setCustomDimension does nothing while mGoogleTracker is null.
		mGoogleTracker = EasyTracker.getInstance(act);
		
		setCustomDimension(CustomDimensionGender, "unknown");
		setCustomDimension(CustomDimensionLoggedToFacebook, "false");
		
		mCurrentView = "";
		
		// Sends an event with category UX and action appstart, with the &sc field set to "start".
		mGoogleTracker.send(MapBuilder.createEvent ("UX", "appstart", null, null).set("&sc", "start").build());		
	}
	
	public void onStart()
	{
		// Reports the activity's start and stop to EasyTracker; the owning activity has to call
		// these from its own onStart and onStop.
		EasyTracker.getInstance(mMainActivity).activityStart(mMainActivity);		
	}
	
	public void onStop()
	{
		EasyTracker.getInstance(mMainActivity).activityStop(mMainActivity);		
	}	
	
	//--------------------------------------------------------------------------------------------------------
	
	public static void setCustomDimension(int index, String value)
	{
		// A later call with the same index replaces the earlier value both in the map and on the
		// tracker.
		if (mGoogleTracker != null)
		{
			System.out.println("XXXXXXXXXXXXX - setCustomDimension: " + index + ", " + value);
			mCustomDimensions.put(index, value);						
			mGoogleTracker.set("&cd" + index, value);
		}
	}
	
	public static void setCustomMetric(int index, int value)
	{
		if (mGoogleTracker != null)
		{
			System.out.println("XXXXXXXXXXXXX - setCustomMetric: " + index + ", " + value);
			mCustomMetrics.put(index, (long)value);
			// The value is kept as a long in the map and sent to the tracker as a decimal string,
			// for example 5 becomes "5" under key "&cm" plus the index.
			mGoogleTracker.set("&cm" + index, Integer.toString(value));
		}
	}	
	
	public static void sendGoogleAnalyticsViewNew(String viewName)
	{
		if (mGoogleTracker != null)
		{
			mCurrentView = viewName;
			System.out.println("XXXXXXXXXXXXX - sendGoogleAnalyticsViewNew: " + viewName);
			
			System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXX - " + mCustomDimensions.toString() + " +++ " + mCustomMetrics.toString());

			// The view name is set on the tracker under "&cd" without an index, and the app-view
			// hit sent next carries it.
			mGoogleTracker.set("&cd", viewName);
			
			mGoogleTracker.send(MapBuilder.createAppView().build());
		}
	}
	
	public static void sendGoogleAnalyticsEventNew(String category, String action, String label, int value)
	{
		if (mGoogleTracker != null)
		{		
			System.out.println("XXXXXXXXXXXXX - sendGoogleAnalyticsEventNew: " + category + ", " + action + ", " + label + ", " + value);
			
			System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXX - " + mCustomDimensions.toString() + " +++ " + mCustomMetrics.toString());

			// The int value is widened to long, as the event builder requires.
			mGoogleTracker.send(MapBuilder
			      .createEvent(category,     // Event category (required)
			                   action,  // Event action (required)
			                   label,   // Event label
			                   (long)value)            // Event value
			      .build());
		}
	}
	
	public static void dispatchMessages()
	{
		if (mGoogleTracker != null)
		{
			System.out.println("XXXXXXXXXXXXX - dispatchMessages!");
		}
	}
}
