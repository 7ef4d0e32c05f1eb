/*
 * Shows a plain placeholder dialog at once, where AppLovin shows a loaded ad.
 */
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AppLovin's interstitial: shows a plain placeholder dialog.
 */
public class AppLovinInterstitialAd {
	public static void show(Activity activity) {
		View placeholder = new View(activity);
		placeholder.setBackgroundColor(Color.rgb(21, 101, 192));
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
		System.out.println("AppLovin stand-in: interstitial shown");
	}
}
