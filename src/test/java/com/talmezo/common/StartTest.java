package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.EasyTracker;
import com.tapjoy.TapjoyConnect;
import com.vungle.sdk.VunglePub;

import org.junit.Test;

import java.util.Arrays;

import stubs.NativeGame;

public class StartTest extends PhoneTest {
	@Test
	public void everyModuleStartsAndHearsTheLifecycle() throws Exception {
		start();
		Common common = activity.mCommon;
		for (Object module : Arrays.asList(common.mAdModule, common.mFacebook, common.mKaniGps, common.mKaniAds,
				common.mKaniAnalytics, common.mBillingListener, common.mKaniTapjoy))
			assertNotNull(module);
		assertTrue(((com.google.android.gms.ads.AdView) common.mAdModule.mBanners.mLinLayout.getChildAt(0)).loaded);
		assertTrue(VunglePub.isVideoAvailable());
		assertEquals("appstart", EasyTracker.getInstance(activity).hits.get(0).get("&ea"));
		System.out.println(calls("setPriceAsStringNATIVE"));
		controller.pause();
		assertTrue(VunglePub.paused);
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().paused);
		controller.resume();
		assertFalse(VunglePub.paused);
	}
}
