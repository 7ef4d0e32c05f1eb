package com.talmezo.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows an AdMob banner inside a PopupWindow. The static showBannerAd and hideBannerAd post to
 * mHandler and do nothing until the constructor has run.
 */
public class AdModuleBanners implements IMessageHandler
{
	public static final int SHOW_BANNER = 1;
	public static final int HIDE_BANNER = 2;

	public static String BANNER_AD_UNIT_ID_ADMOB = null;
	/**
	 * Only -1 and -2 are checked. Any other value, including this default, also ends up with
	 * bottom gravity.
	 */
	private static int mBannerYCoordinate = 100; // -1 = bottom, -2 = top
	/**
	 * RelativeLayout rule codes that addAdViewToMaster maps to gravity. showBannerAd translates 0,
	 * 1 and 2 into them.
	 */
	private static int mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
	private int mBannerXPositionPrev = RelativeLayout.CENTER_HORIZONTAL;
	private int mBannerYPositionPrev = mBannerYCoordinate;
	private boolean mAdsVisible = false;
	private Activity mMainActivity;
	public static WeakHandler mHandler = null;
	private AdView mAdView;
	public PopupWindow mPopUp;
	public LinearLayout mLinLayout;
	public LinearLayout mMainLayout;
	
	public AdModuleBanners(Activity act, RelativeLayout masterLayout)
	{
		// BANNER_AD_UNIT_ID_ADMOB must be set before construction whenever banners are enabled.
		if (BANNER_AD_UNIT_ID_ADMOB == null)
			throw new RuntimeException("NO BANNER ADUNIT ID SET BUT BANNERS ENABLED!!");
		
		mMainActivity = act;
		
		// Determine screen size	
		Configuration config = act.getResources().getConfiguration();
		int screenLayout = config.screenLayout;
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// DEFAULT VALUES
		AdSize bannerAdSize  = AdSize.BANNER;
		// Large and xlarge screens get FULL_BANNER, and all others keep BANNER.
		if (Configuration.SCREENLAYOUT_SIZE_LARGE == screenLayout ||
			Configuration.SCREENLAYOUT_SIZE_XLARGE == screenLayout)
		{
			bannerAdSize = AdSize.FULL_BANNER;
		}
		
		// 1. Create adview
		mAdView = new AdView(act);
		mAdView.setAdSize(bannerAdSize);
		mAdView.setAdUnitId(BANNER_AD_UNIT_ID_ADMOB);
		System.out.println("Ad view dimensions: " + mAdView.getWidth() + ", " + mAdView.getHeight());
		
		//Find screen size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		
		//Initiate popup
		mPopUp = new PopupWindow(mMainActivity);
		mPopUp.setWidth(width);
		// For example, a 1920 px high display gives a 384 px popup.
		mPopUp.setHeight((int)(0.20*height)); // 20% of screen height
		mPopUp.setBackgroundDrawable(null);
		mPopUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT); 
		mPopUp.setClippingEnabled(false);

		mLinLayout = new LinearLayout(mMainActivity);
		mLinLayout.setPadding(-10,-10,-10,-10);
		
		//Initiate main layout (where the popup will be created)
		mMainLayout = new LinearLayout(mMainActivity);
		
		//Set Main layout
		ViewGroup.MarginLayoutParams mP = new ViewGroup.MarginLayoutParams(  ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mP.setMargins(0, 0, 0, 0);

		mLinLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// 1b. Add adview to the popup layout
		mLinLayout.addView(mAdView, mP);
		
		mPopUp.setContentView(mLinLayout);
		// showAtLocation anchors the popup to mMainLayout, so that layout has to be attached to
		// the activity window first: it is added to the game's master layout.
		masterLayout.addView(mMainLayout, mP);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// 2. Create handler
		mHandler = new WeakHandler(this);
		
		// 3. Add listener to debug stuff
		mAdView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				System.out.println("---");
				System.out.println("AdListener - Ad Loaded!");
				System.out.println("---");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				System.out.println("---");
				System.out.println("AdListener - Ad failed to load: " + errorCode);
				System.out.println("---");
			}
		});
	}

	public void addAdViewToMaster(int newBannerXPosition, int newBannerYPosition)
	{
		// The runnable reads the static position fields when it runs, not these parameters.
		mMainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				//Set default variables for default gravity
				int gravityY = Gravity.BOTTOM;
				int gravityX = Gravity.CENTER;
				
				//Y-axis gravity setup
				if(mBannerYCoordinate == -1) {
					gravityY = Gravity.BOTTOM;
				} else if(mBannerYCoordinate == -2) {
					gravityY = Gravity.TOP;
				}
				
				//X-axis gravity setup
				if(mBannerXPosition == RelativeLayout.ALIGN_PARENT_LEFT){
					gravityX = Gravity.LEFT;
				} else if(mBannerXPosition == RelativeLayout.ALIGN_PARENT_RIGHT) {
					gravityX = Gravity.RIGHT;
				} else {
					gravityX = Gravity.CENTER;
				}
				
				mPopUp.showAtLocation(mMainLayout,gravityX | gravityY,0,0);
				mPopUp.update();
			}
		});
	}
	
	// x:
	//	0 -> center
	//	1 -> left
	//	2 -> right
	// y:
	//	-1 -> bottom
	//	-2 -> top
	public static void showBannerAd(int upperEdgeYPosition, int xPlacement)
	{
		if (mHandler != null)
		{
			System.out.println("showBannerAd! x: "+xPlacement);
			mBannerYCoordinate = upperEdgeYPosition;

			// Values other than 0, 1 or 2 keep the previous horizontal position.
			if (xPlacement == 0) // center
				mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
			
			else if (xPlacement == 1) // left
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_LEFT;
				
			else if (xPlacement == 2) // right
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
			
			mHandler.sendEmptyMessage(AdModuleBanners.SHOW_BANNER);
		}
	}
	
	public static void hideBannerAd()
	{
		if (mHandler != null)
		{
			System.out.println("hideBannerAd!");
			mHandler.sendEmptyMessage(AdModuleBanners.HIDE_BANNER);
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
			case SHOW_BANNER:
				// if the banner position changes -> hide ad and show new
				int newBannerXPosition = mBannerXPosition;
				int newBannerYPosition = mBannerYCoordinate;
				
				// Re-showing is skipped only when the banner is visible at the same position. The
				// previous values start at CENTER_HORIZONTAL and the initial Y, but mAdsVisible
				// starts false, so the first SHOW always displays.
				if (mAdsVisible &&
					newBannerXPosition == mBannerXPositionPrev &&
					newBannerYPosition == mBannerYPositionPrev)
				{
					// PROBABLY ALREADY SHOWING -> DO NOTHING
				}
				else
				{
					// MUST CHANGE POSITION
					
					try
					{
						// remove old
						if (mPopUp != null)
							mPopUp.dismiss();
						
						// The popup is dismissed first because a PopupWindow that is already
						// showing cannot be shown again.
						addAdViewToMaster(newBannerXPosition, newBannerYPosition);
						// This is set as soon as the show is posted to the UI thread, before the
						// popup is actually on screen.
						mAdsVisible = true;
						mBannerXPositionPrev = newBannerXPosition;
						mBannerYPositionPrev = newBannerYPosition;
					}
					catch(Exception e)
					{
						System.out.println("Problem showing ads: " + e.toString());
						e.printStackTrace();
					}
				}
				break;
			case HIDE_BANNER:
				// A hide while nothing is shown does nothing, so repeated hides have no effect.
				if (mAdsVisible)
				{
					try
					{
						if (mPopUp != null)
							mPopUp.dismiss();
					}
					catch(Exception e)
					{
						System.out.println("Error dismissing ads: " + e.toString());
						e.printStackTrace();
					}
					
					// This is cleared even if dismiss threw.
					mAdsVisible = false;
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
				System.out.println("msg: " + msg.what);
			e.printStackTrace();
		}
	}
	
	public void onPause(Activity act)
	{
		if (mAdView != null)
			mAdView.pause();
	}
	
	public void onResume(Activity act)
	{
		if (mAdView != null)
			mAdView.resume();
	}
}
