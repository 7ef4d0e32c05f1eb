/*
 * Groups the game's optional modules behind one object and gives native code static entry points
 * for mail, links, sharing and device properties. The constructor registers the instance in
 * gCommonInstance, creates mHandler and reads device info, then builds each module whose static
 * *_ENABLED flag is true, so the flags must be set before construction. The static entry points
 * store their arguments in static fields and post a message code to mHandler.
 * handleMessageFromHandler then reads those fields back to build Intents on mBaseActivity.
 * Lifecycle, activity-result and sign-in calls are passed on to whichever modules exist.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.OutputStream;

public class Common implements IMessageHandler
{
	//modules
	public AdModule mAdModule = null;
	/**
	 * Each module field stays null when its flag is off or its constructor threw, so every caller
	 * below checks for null first.
	 */
	public KaniFacebook mFacebook = null; 
	public KaniGooglePlayServices mKaniGps = null; //play services incl GamesClient and LeaderBoards
	public KaniAds2 mKaniAds = null;
	public KaniAnalytics mKaniAnalytics = null;
	public KaniBillingListener mBillingListener = null; //in-app billing helper class
	public SelfDestruct mDestruct = null;
	public KaniTapJoy mKaniTapjoy = null;

	//device info and message handler
	private static String mVersion;
	private static String mModel;
	/**
	 * Static so the static entry points can reach it; it is null until the first Common is built,
	 * and until then those entry points do nothing.
	 */
	private static WeakHandler mHandler;
	
	//global instance
	public static Common gCommonInstance = null;
	public BaseGameActivity mBaseActivity; //for leaderboards etc.!
	
	private final String TAG = "GameStudio.Common";

	//------------------------------------------------------------------------------------------------------
	
	public Common(BaseGameActivity act, Context cont, RelativeLayout masterLayout, Bundle savedInstanceState)
	{
		System.out.println("COMMON CONSTR");
		// Set before any module is built, so a module constructor can already reach the global
		// instance; each new Common replaces the previous one here and in mHandler.
		gCommonInstance = this;
		mHandler = new WeakHandler(this);
		mVersion = VersionHack.getVersion(act);
		mModel = VersionHack.getDeviceModel();
		mBaseActivity = act;
		
		// Each module gets its own try block, so one failure is logged and leaves only that field
		// null while the remaining modules are still created.
		try
		{
			if (ADMODULE_ENABLED)	mAdModule = new AdModule(act, masterLayout);
		}
		catch(Exception exc){ System.out.println("Failed to init AdModule"); exc.printStackTrace(); }		

		try
		{
			if (FACEBOOK_ENABLED)	mFacebook = new KaniFacebook(act, savedInstanceState);		
		}
		catch(Exception exc){ System.out.println("Failed to init Facebook"); exc.printStackTrace(); }
		
		try
		{
			if (KANIGPS_ENABLED)	mKaniGps = new KaniGooglePlayServices(act, this);		
		}
		catch(Exception exc){ System.out.println("Failed to init GooglePlayServices"); exc.printStackTrace(); }		

		try
		{
			if (KANIADS_ENABLED)	mKaniAds = new KaniAds2(act);
		}
		catch(Exception exc){ System.out.println("Failed to init KaniAds"); exc.printStackTrace(); }
		
		try
		{
			if(KANIANALYTICS_ENABLED)	mKaniAnalytics = new KaniAnalytics(act);
		}
		catch(Exception exc){ System.out.println("Failed to init Analytics"); exc.printStackTrace(); }
		
		try
		{
			if (BILLINGLISTENER_ENABLED) mBillingListener = new KaniBillingListener(act);
		}
		catch(Exception exc){ System.out.println("Failed to init BillingListener"); exc.printStackTrace(); }
		
		try
		{
			if (KANITAPJOY_ENABLED) 	mKaniTapjoy = new KaniTapJoy(act);
		}
		catch(Exception exc){ System.out.println("Failed to init Tapjoy"); exc.printStackTrace(); }
	}
	
    public void complain(String message) 
    {
        // Logs at error level and also shows the message to the user through alert.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    public void alert(String message) 
    {
        // Needs mBaseActivity as the dialog context; the OK button has no listener, so pressing it
        // only closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
		
	public static final int LAUNCH_MAIL	= 1; 
	public static final int LAUNCH_URL = 2;
	public static final int LAUNCH_SHARE = 3;
	
	/**
	 * Hand-off fields: the static entry points write them and the message handler reads them
	 * later, so a second call made before the message is handled overwrites the first call's
	 * values.
	 */
	public static String mMailAddress = null;
	public static String mMailTopic = null;
	public static String mURL = null;
	public static String mShareString = null;

	public static byte[] mSharePicture = null;
	
	public static boolean ADMODULE_ENABLED = true;
	public static boolean ADMODULE_DISABLE_FULLSCREEN_ADS = false;
	public static boolean FACEBOOK_ENABLED = true;
	public static boolean KANIGPS_ENABLED = true;
	public static boolean KANIADS_ENABLED = true;
	public static boolean KANIANALYTICS_ENABLED = true;
	public static boolean BILLINGLISTENER_ENABLED = true;
	public static boolean KANITAPJOY_ENABLED = true;
		
	/**
	 * Runs once for each message code posted to mHandler, which was created with this instance as
	 * its handler; codes other than the three LAUNCH_ values are ignored.
	 */
	@Override
	public void handleMessageFromHandler(Message msg)
	{
		switch (msg.what)
		{
			case LAUNCH_MAIL:
			{
				String addressHelper = mMailAddress;
				String topicHelper = mMailTopic;
				
				// A null address or topic becomes an empty string so the Intent extras and the
				// chooser title are never null.
				if (addressHelper == null)	addressHelper = "";
				if (topicHelper == null)	topicHelper = "";
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { addressHelper });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, topicHelper);
				mBaseActivity.startActivity(Intent.createChooser(emailIntent, topicHelper));						
			}
			break;
			case LAUNCH_URL:
			{				
				String urlHelper = mURL;

				// With no URL stored, nothing is launched.
				if (urlHelper != null)
				{								
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlHelper));
					mBaseActivity.startActivity(browserIntent);												
				} 				
			}
			break;
			case LAUNCH_SHARE:
			{				
				System.out.println("Sharing...");

				// mSharePicture must hold encoded image bytes that BitmapFactory can decode; the
				// bitmap is then written again as JPEG.
				Bitmap picture = BitmapFactory.decodeByteArray(mSharePicture, 0, mSharePicture.length);							

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");

				share.putExtra(Intent.EXTRA_TEXT, mShareString);

				ContentValues values = new ContentValues();
				values.put(Media.TITLE, "title");
				values.put(Media.MIME_TYPE, "image/jpeg");
				// Adds a new row to the external image store and gets back its Uri; the JPEG is
				// written through that Uri so another app can read it from EXTRA_STREAM.
				Uri uri = mBaseActivity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

				OutputStream outstream = null;
				try 
				{
					outstream = mBaseActivity.getContentResolver().openOutputStream(uri);
					// Quality 100 is the highest JPEG quality setting.
					picture.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
					outstream.close();
				} 
				catch (Exception e) 
				{
					// This break leaves the switch, so if the write fails the chooser is never
					// opened.
					System.err.println("Exception at share: " + e.toString());
					try { if (outstream != null) outstream.close(); } catch (Exception closeExc) { }
					// nothing to share without the picture
					break;
				}

				share.putExtra(Intent.EXTRA_STREAM, uri);
				mBaseActivity.startActivity(Intent.createChooser(share, "Share using"));

				System.out.println("Done!!!");
			}
			break;				
		}
	}

	//---------------------------------------------------------------------------------------------------
	//activity lifecycle forwarding to admodule and tapjoy

	public void onPause(Activity act)
	{
		// Each module is paused in its own try block, so a failure in one still lets the other
		// run.
		try
		{
			if (mAdModule != null)	mAdModule.onPause(act);
		}
		catch(Exception exc){ System.out.println("Failed to pause AdModule"); exc.printStackTrace(); }
		
		try
		{
			if (mKaniTapjoy != null) 	mKaniTapjoy.onPause();
		}
		catch(Exception exc){ System.out.println("Failed to pause Tapjoy"); exc.printStackTrace(); }
		
	}

	public void onResume(Activity act)
	{
		try
		{
			if (mAdModule != null)	mAdModule.onResume(act);
		}
		catch(Exception exc){ System.out.println("Failed to resume admodule"); exc.printStackTrace(); }
		
		try
		{
			if (mKaniTapjoy != null) 	mKaniTapjoy.onResume();
		}
		catch(Exception exc){ System.out.println("Failed to resume tapjoy"); exc.printStackTrace(); }
		
	}

	public void onStart(Activity act)
	{
		// Unlike pause and resume, these calls have no try block, so an exception from the module
		// reaches the activity.
		if (mAdModule != null)	mAdModule.onStart(act);
	}

	public void onStop(Activity act)
	{
		if (mAdModule != null)	mAdModule.onStop(act);
	}

	public void onDestroy(Activity act)
	{
		if (mAdModule != null)	mAdModule.onDestroy(act);
	}

	public void onBackPressed(Activity act)
	{
		if (mAdModule != null)	mAdModule.onBackPressed(act);
	}

	//---------------------------------------------------------------------------------------------------
	// activity result and GooglePlayServices callbacks
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Returns true only when the billing listener says it handled the result; without a
		// billing listener the method always returns false.
		if (mBillingListener != null) return mBillingListener.onActivityResult(requestCode, resultCode, data);
		else							return false;
	}	

	
	public void onSignInFailed()
	{
		if (mKaniGps != null) mKaniGps.onSignInFailed();
	}
	
	public void onSignInSucceeded()
	{		
		if (mKaniGps != null) mKaniGps.onSignInSucceeded();
	}	
	
	
    public void gpsBeginSignIn()
	{
		try
		{
			// The Play Games calls below are all guarded the same way: nothing happens without an
			// activity, and any exception is logged and dropped.
			if (mBaseActivity != null)	mBaseActivity.beginUserInitiatedSignIn();
		}
		catch(Exception exc){ System.out.println("beginSignedIn exp: " + exc.toString()); }
	}
    
    public void gpsSignOut()
	{
		try
		{
			if (mBaseActivity != null)	mBaseActivity.signOut();
		}
		catch(Exception exc){ System.out.println("gpsSignOut exp: " + exc.toString()); }		
	}
    
	public void gpsUpdateScore(String boardid, int score)
    {
    	try
    	{
			if (mBaseActivity != null)	mBaseActivity.getGamesClient().submitScore(boardid, score);    		
    	}
		catch(Exception exc){ System.out.println("gpsUpdateScore exp: " + exc.toString()); }
	}
    
    public void gpsShowLeaderboards(String boardid)
    {
    	try
    	{
    		// 5001 and 5002 are the request codes these screens report back with in
    		// onActivityResult.
    		if (mBaseActivity != null)	mBaseActivity.startActivityForResult(mBaseActivity.getGamesClient().getLeaderboardIntent(boardid), 5001);
    	}
		catch(Exception exc){ System.out.println("gpsShowLeaderboards exp: " + exc.toString()); }
    }
	
    public boolean gpsIsConnected()
    {
		// Stays false when there is no activity or the check throws.
		boolean connected = false;
		try
		{
			if (mBaseActivity != null)	connected = mBaseActivity.getGamesClient().isConnected();
		}
		catch(Exception exc){ System.out.println("gpsIsConnected exp: " + exc.toString()); }
		return connected;
    }
    
    public void gpsShowAchievements()
	{
		try
		{
			if (mBaseActivity != null)	mBaseActivity.startActivityForResult(mBaseActivity.getGamesClient().getAchievementsIntent(), 5002);    		
		}
		catch(Exception exc){ System.out.println("gpsShowAchievements exp: " + exc.toString()); }
	}
	
	public void gpsUnlockAchievement(String id)
	{
		try
		{
			if (mBaseActivity != null)	mBaseActivity.getGamesClient().unlockAchievement(id);
		}
		catch(Exception exc){ System.out.println("gpsUnlockAchievement exp: " + exc.toString()); }
	}
	
	public void gpsIncrementAchievement(String id, int amount)
	{
		try
		{
			if (mBaseActivity != null)	mBaseActivity.getGamesClient().incrementAchievement(id, amount);	
		}
		catch(Exception exc){ System.out.println("gpsIncrementAchievement exp: " + exc.toString()); }
	}    
    
    
    
    
    //---------------------------------------------------------------------------------------------------
    //functions called from native code
	
	public static boolean currentlyConnected() { return true; }
	
	/**
	 * Only stores the values and posts LAUNCH_MAIL; the Intent is built later in
	 * handleMessageFromHandler.
	 */
	public static void launchEmail(String address, String topic)
	{
		mMailAddress = address;
		mMailTopic = topic;		
		if (mHandler != null) mHandler.sendEmptyMessage(LAUNCH_MAIL);
	}
	
	public static void openURL(String url)
	{
		mURL = url;
		if (mHandler != null)	mHandler.sendEmptyMessage(LAUNCH_URL); 
	}
	
	public static void setProperty(String propname, String value) { }
	
	/**
	 * Matches names without regard to case, so "Version" and "MODEL" also work; any other name,
	 * including null, gets the string "-1".
	 */
	public static String getProperty(String propname)
	{
		if (propname != null)
		{
			if (propname.equalsIgnoreCase("version"))
			{	return mVersion;
			}
			else if (propname.equalsIgnoreCase("model"))
			{	return mModel;
			}
		} 	
		return "-1";
	}	

	/**
	 * data must not be null, because its length is logged before anything else; if Common has not
	 * been built yet, the call does nothing.
	 */
	public static void shareImage(String textToMessage, byte[] data)
	{
		if (mHandler != null)
		{					
			System.out.println("Sharing text " + textToMessage + " with " + data.length + " bytes of picture data!");

			mShareString = textToMessage;
			mSharePicture = data;

			//short delay before posting the share message
			try 
			{
				// The pause blocks the calling thread for 150 ms before LAUNCH_SHARE is posted.
				Thread.sleep(150);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(LAUNCH_SHARE);
		}

	}	
}
