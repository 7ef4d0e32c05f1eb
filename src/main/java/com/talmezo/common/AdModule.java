/*
 * Routes fullscreen, rewarded-video and banner ad requests for the main activity through a
 * handler. Callers post a message to mHandler, and the work runs later in
 * handleMessageFromHandler. The constructor stores itself and the activity in static fields,
 * starts Vungle only when an id is set, and creates the handler. Until it has run, the static
 * helpers do nothing. Fullscreen showing is limited to once per five minutes unless forced, and a
 * show request that arrives before LOAD_FULLSCREEN has chosen a provider is remembered and
 * replayed right after the choice.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;
import android.widget.RelativeLayout;

import com.talmezo.common.ads.AdInterfaceKaniPart;
import com.talmezo.common.ads.AdNetworkHelper;
import com.talmezo.common.ads.ApplovinKaniPart;
import com.vungle.sdk.VunglePub;

public class AdModule implements IMessageHandler, VunglePub.EventListener
{
	public static Activity mMainActivity = null;
	public static AdModule mAdModuleInstance = null;
	public static WeakHandler mHandler = null;
	/**
	 * When null, Vungle is not initialised and its pause, resume and display calls are skipped;
	 * isVungleAdAvailable still queries it.
	 */
	public static String AD_ID_VUNGLE = null;
	/**
	 * Read by the constructor, so set it before construction; when true, AdModuleBanners throws
	 * unless its AdMob unit id is set.
	 */
	public static boolean BANNER_ADS_ENABLED = true;
	public static boolean FULLSCREEN_ADS_ENABLED = true;
	
	public static final int SHOW_FULLSCREEN = 4;
	public static final int SHOW_FULLSCREEN_VUNGLEVIDEO = 8;
	public static final int LOAD_FULLSCREEN = 9;
	
	AdModuleBanners mBanners;
	/**
	 * Static because the static showFullScreenAd writes it; it is cleared after every accepted
	 * show.
	 */
	private static boolean mForceShowFullScreenFlag;
	/**
	 * Starting at -1 lets the first request pass, since -1 plus five minutes is below any real
	 * clock time.
	 */
	long lastTimeShownFullScreenAd = -1;
	/**
	 * Set when a show is requested before any provider exists; consumed by the next load.
	 */
	private boolean mAlreadyTriedToShowFullScreenAdButNothingInited = false;
	private AdInterfaceKaniPart mCurrentAdProvider = null;
	private AdNetworkHelper mNetworkHelper;
	
	public AdModule(Activity act, RelativeLayout masterLayout)
	{
		if (BANNER_ADS_ENABLED)
			mBanners = new AdModuleBanners(act, masterLayout);
		
		mAdModuleInstance = this;
		mMainActivity = act;
		mForceShowFullScreenFlag = false;
		
		// (do) init vungle sdk
		if(AD_ID_VUNGLE != null)
		{
			VunglePub.init(act, AD_ID_VUNGLE);
			VunglePub.setEventListener(this);
			VunglePub.setBackButtonEnabled(true);
			VunglePub.setIncentivizedBackButtonEnabled(true);
		}
		
		// Created after Vungle setup; the static helpers check it for null, so they are no-ops
		// before this point.
		mHandler = new WeakHandler(this);
		
		// init selector that decides which fullscreen ad provider to use
		if (FULLSCREEN_ADS_ENABLED)
		{
			mNetworkHelper = new AdNetworkHelper(this);
		}
	}
	
	/**
	 * Whichever network the helper reports, an ApplovinKaniPart is created, and each
	 * LOAD_FULLSCREEN replaces the previous provider.
	 */
	private void loadFullscreenImpl_WithRightAdProvider()
	{
		if (FULLSCREEN_ADS_ENABLED)
		{
			if (mNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.APPLOVIN)
			{
				mCurrentAdProvider = new ApplovinKaniPart();
			}
			else
			{
				// any other network -> load applovin anyway
				mCurrentAdProvider = new ApplovinKaniPart();
			}
			
			// A show deferred by showRightFullScreenAd is replayed here, once, on the newly
			// created provider.
			if (mAlreadyTriedToShowFullScreenAdButNothingInited)
			{
				System.out.println("ShowFullscreen immediately after init.");
				mAlreadyTriedToShowFullScreenAdButNothingInited = false;
				mCurrentAdProvider.showFullScreenAd();
			}
		}
	}
	
	private void showRightFullScreenAd()
	{
		if (FULLSCREEN_ADS_ENABLED)
		{
			if (mCurrentAdProvider != null)
			{
				mCurrentAdProvider.showFullScreenAd();
			}
			else
			{
				// we don't yet know which provider it is -> use this to trigger immediate showing after selector has selected the right provider
				mAlreadyTriedToShowFullScreenAdButNothingInited = true;
			}
		}
	}
	
	// handles messages posted to mHandler
	@Override
	public void handleMessageFromHandler(Message msg)
	{
		try
		{
			switch(msg.what)
			{
			case SHOW_FULLSCREEN:
				if (FULLSCREEN_ADS_ENABLED)
				{
				System.out.println("Trying to show fullscreen!");
				
				// CHECK IF TIMELIMIT ALLOWS US TO SHOW ADS
				long currentTime = System.currentTimeMillis();
				long SECOND = 1000;
				long MINUTE = SECOND*60;
				long FIVE_MINUTES = MINUTE*5;
				// Example: last shown at 1,000,000 ms, so FIVE_MINUTES is 300,000; a request at
				// 1,250,000 is dropped and one at 1,300,001 shows.
				if (mForceShowFullScreenFlag || lastTimeShownFullScreenAd + FIVE_MINUTES < currentTime)
				{
					// do show the ad
					showRightFullScreenAd();
					// Recorded even when the show was only deferred because no provider existed
					// yet.
					lastTimeShownFullScreenAd = currentTime;
					// don't allow force-show flag, unless it is explicitly set up again
					mForceShowFullScreenFlag = false;
				}
				}
				break;
			case SHOW_FULLSCREEN_VUNGLEVIDEO:
				System.out.println("Trying to show Vungle Video!");
				if (AD_ID_VUNGLE != null)
					VunglePub.displayIncentivizedAdvert(true);
				break;
			case LOAD_FULLSCREEN:
				System.out.println("Loading fullscreen ads!");
				// This inner catch reports provider creation or replay failures as init errors, so
				// they do not reach the outer handler.
				try
				{
					if (FULLSCREEN_ADS_ENABLED)
					{
						this.loadFullscreenImpl_WithRightAdProvider();
					}
				}
				catch(Exception e)
				{
					System.out.println("Error initing sdk: " + e.toString());
				}
				
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
			System.out.println("Error in handleMessageFromHandler");
			if (msg != null)
				System.out.println("\tmsg: " + msg.what);
			e.printStackTrace();
		}
	}

	public void onPause(Activity act){
		if (AD_ID_VUNGLE != null)
			VunglePub.onPause();
		
		if (mBanners != null)
			mBanners.onPause(act);
	}
	
	public void onResume(Activity act){
		if (AD_ID_VUNGLE != null)
			VunglePub.onResume();
		
		if (mBanners != null)
			mBanners.onResume(act);
	}
	
	public void onStart(Activity act){}
	
	public void onStop(Activity act){
	}

	public void onDestroy(Activity act){
	}
	
	public void onBackPressed(Activity act){}
	
	// # ----------------------------------------------------------------------------
	// # --- VUNGLE -------------------------------------
	// # ----------------------------------------------------------------------------

	@Override
	public void onVungleAdStart() {
	}

	@Override
	public void onVungleAdEnd() {
	}

	@Override
	public void onVungleView(double watchedMillis, double totalAdDurationMillis) {
		System.out.println("Vungle ad view finished!! Watched: " + watchedMillis + ", length: " + totalAdDurationMillis);
		// Example: 8000 of 10000 ms gives exactly 0.8 and no reward, while 8001 ms rewards; a zero
		// total with watched time above zero gives Infinity and rewards.
		if (watchedMillis/totalAdDurationMillis > 0.8)
		{
			System.out.println("Watched is greater than 80%, awarding user!!!");
			vungleAdWatchedSuccessfully();
		}
		else
		{
			System.out.println("User quit too early!!!");
		}    
	}

	// # ----------------------------------------------------------------------------
	// # --- GENERAL HELPERS -------------------------------------
	// # ----------------------------------------------------------------------------
	
	public static void showFullScreenAd(boolean force)
	{
		if (mHandler != null)
		{
			System.out.println("showFullScreenAd! Force: " + force);
			// Written before the message is queued so the handler reads it; a second call before
			// handling overwrites it.
			mForceShowFullScreenFlag = force;
			mHandler.sendEmptyMessage(AdModule.SHOW_FULLSCREEN);
		}
	}
	
	public static boolean isVungleAdAvailable()
	{
		boolean available = false;
		if (mHandler != null)
		{
			// Queried directly rather than through the handler; it returns false until the
			// constructor has created mHandler.
			available = VunglePub.isVideoAvailable();
		}
		return available;
	}
	
	public static void playVungleAd()
	{
		if (mHandler != null)
		{
			System.out.println("play vungle ad!");
			mHandler.sendEmptyMessage(AdModule.SHOW_FULLSCREEN_VUNGLEVIDEO);
		}
	}
	
	/**
	 * As in AdModuleBanners, height is the vertical code (-1 bottom, -2 top) and xPosition is 0
	 * center, 1 left or 2 right.
	 */
	public static void showBannerAd(int height, int xPosition)
	{
		AdModuleBanners.showBannerAd(height, xPosition);
	}
	
	public static void hideBannerAd()
	{
		AdModuleBanners.hideBannerAd();
	}
	
	// # ----------------------------------------------------------------------------
	// # ----- JNI BOLT -----------------------------------
	// # ----------------------------------------------------------------------------
	
	public native void adFailedToReceive(int reason, String errorText);
	/**
	 * Implemented in native code. adReceivedSuccessfully and adFailedToReceive are not called in
	 * this class; vungleAdWatchedSuccessfully is called from onVungleView.
	 */
	public native void adReceivedSuccessfully(int viewType);
	public native void vungleAdWatchedSuccessfully();
}
