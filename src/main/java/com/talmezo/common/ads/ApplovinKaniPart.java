/*
 * Shows AppLovin interstitials: construction initializes the SDK, and each call shows an ad on the
 * main activity.
 */
package com.talmezo.common.ads;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.AdModule;

public class ApplovinKaniPart implements AdInterfaceKaniPart {
	
	public ApplovinKaniPart() {
		AppLovinSdk.getInstance(AdModule.mMainActivity).initializeSdk();
	}
	
	@Override
	public void showFullScreenAd() {
		AppLovinInterstitialAd.show(AdModule.mMainActivity);
	}

}
