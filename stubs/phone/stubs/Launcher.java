package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.talmezo.common.Common;
import com.talmezo.common.CommonActivity;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on the phone: CommonActivity through create, start and resume, waits for its
 * start-up work, prints what the phone shows and what the native game received, then pauses, stops
 * and destroys it. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Phone.setUp();
		ActivityController<CommonActivity> controller = Phone.start();
		CommonActivity activity = controller.get();
		Common common = activity.mCommon;

		System.out.println("=== The phone shows ===");
		System.out.println("Activity: " + activity.getClass().getName() + ", version " + Common.getProperty("version")
				+ " on " + Common.getProperty("model"));
		Object[][] modules = { { "mAdModule", common.mAdModule }, { "mFacebook", common.mFacebook },
				{ "mKaniGps", common.mKaniGps }, { "mKaniAds", common.mKaniAds }, { "mKaniAnalytics", common.mKaniAnalytics },
				{ "mBillingListener", common.mBillingListener }, { "mKaniTapjoy", common.mKaniTapjoy } };
		for (Object[] module : modules)
			System.out.println("Module " + module[0] + ": " + (module[1] != null ? "up" : "DOWN"));
		System.out.println("Tapjoy user: " + TapjoyConnect.getTapjoyConnectInstance().userId);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			System.out.println("Dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : ""));
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity)
				.getNextStartedActivity())
			System.out.println("Started: " + intent);

		System.out.println("=== The native game received ===");
		for (Object[] call : NativeGame.CALLS)
			System.out.println(call[0] + " " + call[1]);

		controller.pause().stop().destroy();
		System.out.println("=== Stopped ===");
	}
}
