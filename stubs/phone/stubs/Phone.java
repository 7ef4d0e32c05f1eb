package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talmezo.common.CommonActivity;
import com.talmezo.common.KaniBillingListener;
import com.vungle.sdk.VunglePub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * The phone, for tests and the launcher (run inside Robolectric): a new phone binds a new store
 * stand-in for the Intent that IabHelper binds, sets the stand-ins' users back to their defaults,
 * and sends HTTP through the web stand-in (the JVM's proxy settings). start() runs CommonActivity
 * through create, start and resume and waits for its start-up work.
 */
public class Phone {
	public static final String DEVICE_ID = "9774d56d682e549c";
	public static Store store;
	public static Web web;

	public static void setUp() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		store = new Store(application);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "Store"), store);
		if (web == null) {
			web = new Web();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(web.getPort()));
		}
		// the device id, read through Settings.System as phones hand it on from Settings.Secure
		Settings.System.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		NativeGame.clear();
		AppLovinSdk.getInstance(application).initialized = false;
		KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Unknown;
		Session.setActiveSession(null);
		Session.userGrantsPublish = true;
		WebDialog.userCancels = false;
		VunglePub.watchedShare = 1.0;
		GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
		EasyTracker.getInstance(application).hits.clear();
	}

	public static ActivityController<CommonActivity> start() throws Exception {
		ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).create().start()
				.resume().visible();
		waitFor(STARTED);
		return controller;
	}

	/** Whether the start-up work is done: AppLovin loaded, and billing set up with the prices handed on. */
	public static final Callable<Boolean> STARTED = () -> AppLovinSdk.getInstance(null).initialized
			&& (KaniBillingListener.mBillingSupported == KaniBillingListener.BillingSupportedEnum.NotSupported
					|| !NativeGame.calls("setPriceAsStringNATIVE").isEmpty());

	/** Runs the main thread's messages until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for the phone");
			Thread.sleep(5);
		}
	}
}
