/*
 * Checks that starting CommonActivity builds every module Common holds and that each one works.
 * Pausing and resuming the activity must reach the banner, Vungle and Tapjoy. One module that
 * fails to build must leave the others built.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.vungle.sdk.VunglePub;

import org.junit.Test;

import java.util.Arrays;

import stubs.Phone;

public class StartTest extends PhoneTest {
	@Test
	public void everyModuleStartsAndHearsTheLifecycle() throws Exception {
		start();
		Common common = activity.mCommon;
		for (Object module : Arrays.asList(common.mAdModule, common.mFacebook, common.mKaniGps, common.mKaniAds,
				common.mKaniAnalytics, common.mBillingListener, common.mKaniTapjoy))
			assertNotNull(module);
		// The AdMob banner is the first child of the banners' linear layout.
		AdView banner = (AdView) common.mAdModule.mBanners.mLinLayout.getChildAt(0);
		assertTrue(banner.loaded);
		assertTrue(AdModule.isVungleAdAvailable());
		// The first hit sent is the appstart event; "&ea" is the event action field.
		assertEquals("appstart", EasyTracker.getInstance(activity).hits.get(0).get("&ea"));
		assertEquals(Phone.DEVICE_ID, TapjoyConnect.getTapjoyConnectInstance().userId);
		// Prices reach the native game as one [sku, price] argument list for each product, in this
		// order.
		assertEquals(Arrays.asList(Arrays.asList("coins_100", "€0.99"), Arrays.asList("coins_500", "€3.99"),
				Arrays.asList("noads_permanent", "€1.99"), Arrays.asList("level_pack", "€2.99")),
				calls("setPriceAsStringNATIVE"));

		controller.pause();
		assertTrue(banner.paused && VunglePub.paused && TapjoyConnect.getTapjoyConnectInstance().paused);
		controller.resume();
		// All three must be running again after resume, so a module that skips onResume fails
		// here.
		assertFalse(banner.paused || VunglePub.paused || TapjoyConnect.getTapjoyConnectInstance().paused);
	}

	@Test
	public void aModuleThatFailsLeavesTheOthersUp() throws Exception {
		start();
		// With no AdMob unit id, the new Common is expected to leave mAdModule null and still
		// build the other modules.
		AdModuleBanners.BANNER_AD_UNIT_ID_ADMOB = null;
		Common common = new Common(activity, activity, new RelativeLayout(activity), null);
		assertNull(common.mAdModule);
		assertNotNull(common.mFacebook);
		assertNotNull(common.mKaniTapjoy);
	}
}
