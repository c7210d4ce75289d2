/*
 * Keeps a chosen app coming back to the foreground on a fixed interval, running as a foreground
 * service paced by a CountDownTimer. onStartCommand either overrides the screen settings, posts
 * the ongoing notification and calls reactivateTarget, or undoes all of that and stops.
 * reactivateTarget launches the package stored under "t" and restarts the timer, and the timer's
 * onFinish calls it again, so the loop runs until the timer is cancelled. On each tick the seconds
 * left go into the shared ReloaderState and a local broadcast is sent. The saved brightness and
 * timeout are kept both in fields and in preferences, so a service the system recreates can still
 * restore them.
 */
package com.cylezo.autoreloader;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ReloaderService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		contentResolver = context.getContentResolver();
		handler = new Handler();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		preferences = context.getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		application = (ReloaderApplication) getApplication();
		// The timer is built once with the interval read at this point. A later change to "r"
		// reaches it only through preferenceListener, which builds a new timer.
		countDownTimer = createCountDownTimer();
		reloaderState = ReloaderState.getInstance();
		refreshIntent = new Intent("com.cylezo.autoreloader.t");
		mainIntent = new Intent(getBaseContext(), MainActivity.class);
		// NEW_TASK is required to start an activity from a service context, and REORDER_TO_FRONT
		// brings an existing MainActivity forward instead of stacking a new one.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, new Intent(context, MainActivity.class), 0);
		notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notify).setContentText(getString(R.string.notification)).setContentIntent(mainPendingIntent);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		packageManager = getPackageManager();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);

		// These reload the override flags and original values saved by an earlier instance, so
		// restoreScreenSettings can undo changes made before the service was restarted.
		brightnessOverridden = preferences.getBoolean("c", false);
		savedBrightness = preferences.getInt("a", 0);
		savedBrightnessMode = preferences.getInt("l", 0);
		timeoutOverridden = preferences.getBoolean("s", false);
		savedTimeout = preferences.getInt("o", 0);

		tracker = application.getTracker();
	}

	@Override
	public void onDestroy() {
		// Screen settings and the foreground notification are undone only while enabled. The
		// handler callback, receiver and listener are released in every case, so none of them
		// fires after the service is gone.
		if (reloaderState.isEnabled()) {
			countDownTimer.cancel();
			restoreScreenSettings();
			stopForeground(true);
		}

		handler.removeCallbacks(reactivateRunnable);
		unregisterReceiver(screenReceiver);
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		/*
		 * A null intent will be delivered if the service is restarted by the
		 * system.
		 */
		if (intent == null) {
			reloaderState.setEnabled(true);
		}

		if (reloaderState.isEnabled()) {
			overrideScreenSettings();
			// Id 42 is the same id that onTick passes to notify, so each tick updates this
			// foreground notification.
			startForeground(42, notificationBuilder.build());
			reactivateTarget();
		} else {
			countDownTimer.cancel();
			restoreScreenSettings();
			stopForeground(true);
			stopSelf();
		}

		// START_STICKY has the system recreate the service after it is killed, and that restart
		// arrives as the null intent handled above.
		return START_STICKY;
	}

	private void reactivateTarget() {
		String targetApp = preferences.getString("t", "");
		Intent launchIntent = packageManager.getLaunchIntentForPackage(targetApp);

		// When the stored package has no launch intent, nothing is launched, shown or tracked, but
		// the timer below still restarts.
		if (launchIntent != null) {
			startActivity(launchIntent);

			if (preferences.getBoolean("e", false)) {
				int refreshInterval = preferences.getInt("r", 60);
				// Intervals under 60 seconds never schedule reactivateRunnable, even with "e" set.
				if (refreshInterval >= 60) {
					handler.postDelayed(reactivateRunnable, 20_000); // Wait 20 seconds before checking when using long reactivation times
				}
			}

			Toast.makeText(context, String.format(getString(R.string.target_reactivated), application.getTargetAppLabel()), Toast.LENGTH_LONG).show();
			tracker.send(new HitBuilders.EventBuilder().setCategory("c").setAction("t").setLabel(targetApp).build());
		}

		// Starting the timer outside the launch branch keeps the loop running even when the target
		// can't be launched.
		countDownTimer.start();
	}

	private void overrideScreenSettings() {
		// The current brightness is saved only when no override is in effect, so a second call
		// cannot replace the saved originals with the level 0 this method sets.
		if (!brightnessOverridden && preferences.getBoolean("d", false)) {
			try {
				savedBrightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
				savedBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
				Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
				brightnessOverridden = true;
			} catch (Settings.SettingNotFoundException | SecurityException exception) {
			}
			// This is written even when the try failed, so the stored "c" always matches the
			// field, which stays false on failure.
			preferences.edit()
				.putBoolean("c", brightnessOverridden)
				.putInt("l", savedBrightnessMode)
				.putInt("a", savedBrightness)
				.apply();
		}

		if (!timeoutOverridden) {
			try {
				savedTimeout = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
				// A timeout already at or above 310000 ms is left alone and not marked as
				// overridden, so restore never touches it. 310000 ms is longer than the 300
				// seconds at the top of the interval dialog's range.
				if (savedTimeout < 310000) {
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 310000);
					timeoutOverridden = true;
				}
			} catch (Settings.SettingNotFoundException | SecurityException exception) {
			}
			preferences.edit()
				.putBoolean("s", timeoutOverridden)
				.putInt("o", savedTimeout)
				.apply();
		}
	}

	private void restoreScreenSettings() {
		// Restores only if the values still read manual mode and level 0. A change made by the
		// user since then is kept, as is everything when the read fails.
		boolean brightnessUntouched = false;
		if (brightnessOverridden) {
			try {
				int newBrightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
				int newBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
				brightnessUntouched = (newBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && newBrightness == 0);
			} catch (Settings.SettingNotFoundException exception) {
			}
			if (brightnessUntouched) {
				try {
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
				} catch (SecurityException exception) {
				}
			}
			// The flag is cleared even when nothing was restored, so the next override saves fresh
			// originals.
			brightnessOverridden = false;
			preferences.edit().putBoolean("c", false).apply();
		}

		// The read either sets this flag or the catch forces it to false, so the saved timeout is
		// put back only when the current value still equals 310000.
		boolean timeoutUntouched = true;
		if (timeoutOverridden) {
			try {
				int newTimeout = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
				timeoutUntouched = (newTimeout == 310000);
			} catch (Settings.SettingNotFoundException exception) {
				timeoutUntouched = false;
			}
			if (timeoutUntouched) {
				try {
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
				} catch (SecurityException exception) {
				}
			}
			timeoutOverridden = false;
			preferences.edit().putBoolean("s", false).apply();
		}
	}

	private CountDownTimer createCountDownTimer() {
		int reactivationInterval = preferences.getInt("r", 60);

		// For example, an "r" of 60 gives a 60000 ms countdown with a tick every 1000 ms.
		return new CountDownTimer(reactivationInterval * 1000, 1000) {
			@Override
			public void onFinish() {
				reactivateTarget();
			}

			@Override
			public void onTick(final long millisUntilFinished) {
				// Round to the nearest second
				int secondsRemaining = ((int) millisUntilFinished + 500) / 1000;
				// For example, 59480 ms left gives (59480+500)/1000 = 59.
				reloaderState.setSecondsRemaining(secondsRemaining);
				// Broadcast the remaining time locally
				LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);

				String notificationTitle, notificationText;

				// While the keyguard is up, the notification switches to the inactive title and
				// lock screen text.
				if (keyguardManager.inKeyguardRestrictedInputMode()) {
					notificationTitle = getResources().getString(R.string.inactive_message);
					notificationText = getResources().getString(R.string.lockscreen_notification);
				} else {
					notificationTitle = getResources().getString(R.string.active_message);
					notificationText = getResources().getString(R.string.notification);
				}

				notificationBuilder.setContentTitle(notificationTitle).setContentText(notificationText);
				notificationManager.notify(42, notificationBuilder.build());
			}
		};
	}

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// A change to "d" applies or undoes the brightness override at once, but only while
			// enabled. overrideScreenSettings also re-checks the timeout override.
			if (reloaderState.isEnabled() && key.equals("d")) {
				if (preferences.getBoolean("d", false)) {
					overrideScreenSettings();
				} else {
					restoreScreenSettings();
				}
			}

			// A new "r" cancels the old timer, builds one with the new length, and calls
			// reactivateTarget at once, which launches the target and starts the new timer.
			if (key.equals("r")) {
				countDownTimer.cancel();
				countDownTimer = createCountDownTimer();
				reactivateTarget();
			}
		}
	};

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// This receiver is registered for ACTION_SCREEN_ON only, so it can only set the flag
			// to true.
			reloaderState.setScreenOn(true);
		}
	};

	private final Runnable reactivateRunnable = new Runnable() {
		@Override
		public void run() {
			// If ReloaderState reports no user present when the delayed check runs, MainActivity
			// is brought to the front.
			if (!reloaderState.isUserPresent()) {
				startActivity(mainIntent);
			}
		}
	};

	private ContentResolver contentResolver;
	private SharedPreferences preferences;
	private CountDownTimer countDownTimer;
	private KeyguardManager keyguardManager;
	private PackageManager packageManager;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private ReloaderState reloaderState;
	private Context context;
	private ReloaderApplication application;
	private Intent refreshIntent;
	private Tracker tracker;
	private Handler handler;
	private Intent mainIntent;
	
	/**
	 * These mirror the preference keys "c", "s", "a", "l" and "o", and every change to them is
	 * written back there.
	 */
	private boolean brightnessOverridden;
	private boolean timeoutOverridden;
	private int savedBrightness;
	private int savedBrightnessMode;
	private int savedTimeout;
}
