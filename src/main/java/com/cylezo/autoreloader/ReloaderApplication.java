/*
 * Shares the analytics tracker, the m:ss interval text and the stored target's label among the
 * screens and the service.
 */
package com.cylezo.autoreloader;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * Holds what the screens and the service share: the analytics tracker, the interval's format and
 * the label of the app stored under "t".
 */
public class ReloaderApplication extends Application {
	private Tracker tracker;

	/**
	 * Synchronized so that two callers on first use can't each create a tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/**
	 * The interval as m:ss; for example, 45 gives 0:45 and 300 gives 5:00.
	 */
	public String formatMinutes(int seconds) {
		// Locale.US keeps the digits and separator the same whatever the device's language.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The label of the app stored under "t", or a "none chosen" text while it is empty or not
	 * installed.
	 */
	public String getTargetAppLabel() {
		// Reads the preference anew on each call, so the label always follows the latest choice.
		// It uses the same file name as MainActivity.
		String targetApp = getSharedPreferences("com.cylezo.autoreloader.p", MODE_PRIVATE).getString("t", "");
		PackageManager packageManager = getPackageManager();
		try {
			return packageManager.getApplicationLabel(packageManager.getApplicationInfo(targetApp, 0)).toString();
		} catch (PackageManager.NameNotFoundException exception) {
			return getString(R.string.no_target);
		}
	}
}
