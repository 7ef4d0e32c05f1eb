/*
 * Builds the game's screen: onCreate first assigns the static ad and analytics settings, then
 * creates the root layout and a Common holding the modules, so the settings are in place when
 * Common is constructed. Each lifecycle callback forwards to Common. On the way up, super runs
 * first; on the way down, Common runs before super.
 */
package com.talmezo.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.common.ads.AdNetworkHelper;

/**
 * The game's activity: loads the game's native library, sets the module settings and runs Common,
 * forwarding the lifecycle, activity results and sign-in callbacks to it.
 */
public class CommonActivity extends BaseGameActivity
{
	static
	{
		// Runs once, when the class is first loaded, so the native library is present before
		// onCreate creates Common.
		System.loadLibrary("game");
	}

	public Common mCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AdModuleBanners.BANNER_AD_UNIT_ID_ADMOB = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
		AdModule.AD_ID_VUNGLE = "YOUR_VUNGLE_APP_ID";
		KaniTapJoy.TAPJOY_ID_FORTHISPROJECT = "YOUR_TAPJOY_APP_ID";
		KaniTapJoy.TAPJOY_SECRETKEY_FORTHISPROJECT = "YOUR_TAPJOY_SECRET_KEY";
		AdNetworkHelper.URL_FOR_ADNETWORKS = "http://adserver.example/ads/adnetworks_studio.txt";

		RelativeLayout masterLayout = new RelativeLayout(this);
		setContentView(masterLayout);
		mCommon = new Common(this, this, masterLayout, savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mCommon.onStart(this);
		// Analytics are started only when Common created that module.
		if (mCommon.mKaniAnalytics != null)	mCommon.mKaniAnalytics.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCommon.onResume(this);
	}

	@Override
	protected void onPause()
	{
		mCommon.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mCommon.onStop(this);
		if (mCommon.mKaniAnalytics != null)	mCommon.mKaniAnalytics.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mCommon.onDestroy(this);
		if (mCommon.mBillingListener != null)	mCommon.mBillingListener.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		mCommon.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The base activity sees the result only when Common reports it did not handle it.
		if (!mCommon.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInFailed()
	{
		mCommon.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded()
	{
		mCommon.onSignInSucceeded();
	}
}
