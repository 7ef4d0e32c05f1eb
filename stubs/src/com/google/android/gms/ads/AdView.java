package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the AdMob banner view: a plain solid placeholder of its AdSize. loadAd tells the
 * listener on the main thread, so a listener set after loadAd still hears of it.
 */
public class AdView extends View {
	AdSize mAdSize;
	String mAdUnitId;
	AdListener mAdListener;
	public boolean loaded = false;
	public boolean paused = false;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(46, 125, 50));
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				System.out.println("AdMob stand-in: banner " + mAdUnitId + " loaded");
				if (mAdListener != null)
					mAdListener.onAdLoaded();
			}
		});
	}

	public void pause() {
		paused = true;
		System.out.println("AdMob stand-in: banner paused");
	}

	public void resume() {
		paused = false;
		System.out.println("AdMob stand-in: banner resumed");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density));
	}
}
