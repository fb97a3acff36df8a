package com.GalviTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: drives the app under Robolectric the way a user does, through its own screens.
 * Activities are started from the intents the app itself sends.
 */
final class AppDriver {

	private AppDriver() {
	}

	/** Starts the launcher activity and lets its posted start-up and menu animation run. */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2500);
		return main;
	}

	/** Clicks a view of the activity and opens the screen that the click starts. */
	static <T extends Activity> T open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		idle(0);
		return follow(from);
	}

	/** Opens the screen that the activity has asked to start last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, moving the clock on by the given milliseconds. */
	static void idle(long milliseconds) {
		ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits, in real time, for work on other threads (timers, AsyncTasks, the server) while the
	 * main looper and its clock run along; fails after the timeout.
	 */
	static void waitFor(String what, long timeoutMilliseconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMilliseconds;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(10);
		}
	}

	/** The dialog shown last, or null. */
	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
