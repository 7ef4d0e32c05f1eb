/*
 * Robolectric tests of the ad modules, run on PhoneTest's started activity and its stubs.
 * Full-screen ads are counted as shown dialogs, banner placement is read from the popup window's
 * gravity, and network choice comes from AdNetworkHelper with different list URLs. Cross-promotion
 * is checked through the calls recorded for the native game.
 */
package com.talmezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.ads.AdNetworkHelper;
import com.vungle.sdk.VunglePub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import stubs.Phone;

public class AdsTest extends PhoneTest {
	/**
	 * Counts every dialog shown so far in the test, so assertions compare running totals.
	 */
	static int interstitials() {
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void fullscreenAdsWaitFiveMinutesUnlessForced() throws Exception {
		start();
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(1, interstitials());
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(1, interstitials());
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(2, interstitials());
	}

	@Test
	public void aFullscreenAdAskedBeforeLoadingShowsOnceLoaded() throws Exception {
		// Holding Phone.web's lock while the activity starts keeps the ad from loading, so the
		// request arrives early and nothing shows yet.
		synchronized (Phone.web) {
			controller = Robolectric.buildActivity(CommonActivity.class).create().start().resume();
			activity = controller.get();
			AdModule.showFullScreenAd(false);
			idle();
			assertEquals(0, interstitials());
		}
		waitFor(Phone.STARTED);
		// Once the lock is released and the phone is started, the queued request shows exactly one
		// ad.
		assertEquals(1, interstitials());
	}

	AdNetworkHelper chooseNetwork() throws Exception {
		// Resetting the flag makes waitFor wait for this helper's own initialization, not an
		// earlier one.
		AppLovinSdk.getInstance(activity).initialized = false;
		AdNetworkHelper helper = new AdNetworkHelper(activity.mCommon.mAdModule);
		waitFor(() -> AppLovinSdk.getInstance(activity).initialized);
		return helper;
	}

	@Test
	public void theNetworkIsTheCountrysEntryOrTheDefault() throws Exception {
		start();
		assertEquals(AdNetworkHelper.AdNetwork.APPLOVIN, chooseNetwork().mAdNetwork);
		AdNetworkHelper.URL_FOR_ADNETWORKS = "http://adserver.example/ads/adnetworks_elsewhere.txt";
		assertEquals(AdNetworkHelper.AdNetwork.HEYZAP, chooseNetwork().mAdNetwork);
		// With no URL, the helper falls back to STARTAPP and shows an alert.
		AdNetworkHelper.URL_FOR_ADNETWORKS = null;
		assertEquals(AdNetworkHelper.AdNetwork.STARTAPP, chooseNetwork().mAdNetwork);
		assertEquals("No URL_FOR_ADNETWORKS set in AdNetworkHelper!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aRewardVideoWatchedOver80PercentRewards() throws Exception {
		start();
		assertTrue(AdModule.isVungleAdAvailable());
		AdModule.playVungleAd();
		idle();
		assertEquals(1, calls("vungleAdWatchedSuccessfully").size());
		// A share of exactly 0.8 must not reward, so the count stays at 1: the threshold is
		// strictly above 80 percent.
		VunglePub.watchedShare = 0.8;
		AdModule.playVungleAd();
		idle();
		assertEquals(1, calls("vungleAdWatchedSuccessfully").size());
	}

	View bannerWindow() {
		return activity.mCommon.mAdModule.mBanners.mLinLayout.getRootView();
	}

	/**
	 * Shows the banner at (y, x), checks that the popup is up, and returns the gravity of its
	 * window.
	 */
	int bannerAt(int y, int x) throws Exception {
		AdModule.showBannerAd(y, x);
		idle();
		assertTrue(activity.mCommon.mAdModule.mBanners.mPopUp.isShowing());
		return ((WindowManager.LayoutParams) bannerWindow().getLayoutParams()).gravity;
	}

	@Test
	public void theBannerShowsWhereAskedAndHides() throws Exception {
		start();
		// the banner's anchor joins the game's layout, which stays the content
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content.getChildAt(0), activity.mCommon.mAdModule.mBanners.mMainLayout.getParent());
		// Each (y, x) pair maps to a vertical and a horizontal edge of the screen.
		assertEquals(Gravity.TOP | Gravity.LEFT, bannerAt(-2, 1));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, bannerAt(-1, 0));
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, bannerAt(300, 2));
		View shown = bannerWindow();
		bannerAt(300, 2);
		// Showing again at the same place reuses the window that is already shown.
		assertSame(shown, bannerWindow());
		AdModule.hideBannerAd();
		idle();
		// A second hide must be harmless, and after hiding, the next show builds a new window.
		AdModule.hideBannerAd();
		idle();
		assertFalse(activity.mCommon.mAdModule.mBanners.mPopUp.isShowing());
		bannerAt(300, 2);
		assertNotSame(shown, bannerWindow());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensGetTheFullBanner() throws Exception {
		start();
		View banner = activity.mCommon.mAdModule.mBanners.mLinLayout.getChildAt(0);
		banner.measure(0, 0);
		// Large screens get the 468 dp full banner, converted to pixels with the screen density.
		assertEquals((int) (468 * activity.getResources().getDisplayMetrics().density), banner.getMeasuredWidth());
	}

	@Test
	public void crossPromotionAdsAreDownloadedOnceAndShown() throws Exception {
		start();
		KaniAds2.refreshAndDownloadNewAds();
		// The stub server offers three ads, so three shows mean the download has finished.
		waitFor(() -> calls("showAdWithId").size() == 3);
		List<String> names = stubs.NativeGame.names();
		// The visible list is cleared before any ad is shown.
		assertTrue(names.indexOf("clearCurrentlyVisibleAdList") < names.indexOf("showAdWithId"));
		List<List<Object>> acquired = calls("adDataAcquired");
		// Ads arrive in order 3, 7, 12; the second carries its store link, the served image bytes
		// and their length.
		assertEquals(Arrays.asList(3, 7, 12), Arrays.asList(acquired.get(0).get(0), acquired.get(1).get(0),
				acquired.get(2).get(0)));
		assertEquals("market://details?id=com.example.racing", acquired.get(1).get(1));
		byte[] image = Files.readAllBytes(Paths.get("stubs/web/adserver.example/ads/images/ad7.png"));
		assertArrayEquals(image, (byte[]) acquired.get(1).get(2));
		assertEquals(image.length, acquired.get(1).get(3));

		KaniAds2.refreshAndDownloadNewAds();
		waitFor(() -> calls("showAdWithId").size() == 6);
		// A second refresh shows the ads again without downloading them: adDataAcquired stays at 3
		// while the clear is counted twice.
		assertEquals(3, calls("adDataAcquired").size());
		assertEquals(2, calls("clearCurrentlyVisibleAdList").size());
	}
}
