/*
 * Gives each test a fresh phone before it runs and tears down any activity that start() opened.
 * The helpers run the main looper until posted work is done, and read the native game's recorded
 * calls and the intents the activity started.
 */
package com.talmezo.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.NativeGame;
import stubs.Phone;

/**
 * Runs CommonActivity on a new phone for each test, as the game runs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	ActivityController<CommonActivity> controller;
	CommonActivity activity;

	@Before
	public void newPhone() throws Exception {
		Phone.setUp();
	}

	@After
	public void closeApp() {
		// Tests that never call start() have no controller to close.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	void start() throws Exception {
		controller = Phone.start();
		activity = controller.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		Phone.waitFor(condition);
	}

	static void idle() throws Exception {
		// A condition that is always true runs the queued main-thread messages once, then returns.
		Phone.waitFor(() -> true);
	}

	static List<List<Object>> calls(String name) {
		return NativeGame.calls(name);
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
