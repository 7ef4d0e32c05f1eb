/*
 * Robolectric tests of Common's device helpers and of KaniAnalytics, each starting the activity
 * through PhoneTest. Activities that Common starts are read back with nextStarted, and choosers
 * are unwrapped to their inner intent. Sharing is checked through a registered content resolver
 * stream, and analytics through the hits recorded by the stub tracker.
 */
package com.talmezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class DeviceTest extends PhoneTest {
	/**
	 * Common wraps these intents in a chooser; this checks the wrapper and returns the intent
	 * inside it.
	 */
	Intent chosen() {
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void mailGoesToTheAddressWithTheTopic() throws Exception {
		start();
		Common.launchEmail("player@example.com", "Hello");
		idle();
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("plain/text", mail.getType());
		assertArrayEquals(new String[] { "player@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Null address and topic are still sent as empty values rather than dropped.
		Common.launchEmail(null, null);
		idle();
		mail = chosen();
		assertArrayEquals(new String[] { "" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void urlsOpenInTheBrowser() throws Exception {
		start();
		Common.openURL("http://www.example.com/game");
		idle();
		assertEquals(Uri.parse("http://www.example.com/game"), nextStarted().getData());
		KaniAds2.openUrl("market://details?id=com.example.golf");
		idle();
		Intent ad = nextStarted();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.golf"), ad.getData());

		Common.openURL(null);
		KaniAds2.openUrl(null);
		idle();
		// Null URLs start no activity at all.
		assertNull(nextStarted());
	}

	@Test
	public void aSharedPictureIsStoredAsJpegAndOffered() throws Exception {
		start();
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// An 8x8 bitmap compressed as JPEG at quality 90 serves as the shared picture.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// The resolver assigns id 1 to the first insert, so the stream registered here receives
		// the stored picture.
		Uri expected = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		resolver.registerOutputStream(expected, stored);

		Common.shareImage("My score!", picture.toByteArray());
		idle();
		Intent chooser = nextStarted();
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals("My score!", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().get("mime_type"));
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the stored bytes are JPEG.
		assertEquals((byte) 0xFF, stored.toByteArray()[0]);
		assertEquals((byte) 0xD8, stored.toByteArray()[1]);
	}

	@Test
	public void propertiesAreVersionAndModel() throws Exception {
		start();
		assertEquals("1.0", Common.getProperty("version"));
		assertEquals(Build.MODEL, Common.getProperty("MODEL"));
		// An unrecognized property name yields "-1".
		assertEquals("-1", Common.getProperty("language"));
	}

	@Test
	public void hitsCarryTheDimensionsAndMetricsSetBefore() throws Exception {
		start();
		Tracker tracker = EasyTracker.getInstance(activity);
		KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "female");
		KaniAnalytics.setCustomMetric(3, 42);
		KaniAnalytics.sendGoogleAnalyticsViewNew("Menu");
		KaniAnalytics.sendGoogleAnalyticsEventNew("Game", "level", "one", 5);
		// Hits 1 and 2 are the view and the event sent here, after the earlier hit at index 0.
		Map<String, String> view = tracker.hits.get(1), event = tracker.hits.get(2);
		assertEquals("appview", view.get("&t"));
		assertEquals("Menu", view.get("&cd"));
		assertEquals("female", view.get("&cd1"));
		assertEquals("42", view.get("&cm3"));
		assertEquals("event", event.get("&t"));
		assertEquals("Game|level|one|5|female|42", event.get("&ec") + "|" + event.get("&ea") + "|" + event.get("&el")
				+ "|" + event.get("&ev") + "|" + event.get("&cd1") + "|" + event.get("&cm3"));

		// With no tracker, sending does nothing, and the count stays at 3.
		KaniAnalytics.mGoogleTracker = null;
		KaniAnalytics.sendGoogleAnalyticsEventNew("Game", "level", "two", 6);
		assertEquals(3, tracker.hits.size());
	}

	@Test
	public void alertShowsTheMessageWithOk() throws Exception {
		start();
		Common.gCommonInstance.alert("Saved!");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved!", shadowOf(dialog).getMessage());
		// The alert has a single neutral OK button.
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
	}
}
