/*
 * Runs ReloaderService under Robolectric with a fake target app, a 10 s interval and known screen
 * settings, advancing the main looper's clock to drive the countdown. Tests start and stop the
 * service the way the main screen's toggle does: they set the ReloaderState flag, then send a
 * start command. Launches are read off the application's queue of started activities. Brightness,
 * brightness mode and timeout are read from the system settings, to check that dimming overrides
 * them and that they are restored afterwards, including after a restart and after a failed write.
 */
package com.cylezo.autoreloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReloaderServiceTest {
	/**
	 * installApp registers the launcher activity as the package name plus ".Main", so this is the
	 * class a launch of the target starts.
	 */
	private static final String TARGET = "com.example.target.Main";
	private final ReloaderState state = ReloaderState.getInstance();
	private Application application;
	private SharedPreferences preferences;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// The singleton keeps its flags between tests, so both are reset first.
		state.setEnabled(false);
		state.setUserPresent(false);
		application = RuntimeEnvironment.getApplication();
		preferences = application.getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
		resolver = application.getContentResolver();
		MainActivityTest.installApp("com.example.target", "Target", false);
		preferences.edit().putString("t", "com.example.target").putInt("r", 10).commit();
		// Automatic mode (1), brightness 120 and a 60000 ms timeout are the values every restore
		// is checked against.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	private ReloaderService start(boolean enabled) {
		// The flag is set first because the service reads it in onStartCommand.
		state.setEnabled(enabled);
		return Robolectric.buildService(ReloaderService.class).create().startCommand(0, 1).get();
	}

	private void stop(ReloaderService service) {
		state.setEnabled(false);
		// The same disabled start command that the toggle sends makes the service stop.
		service.onStartCommand(new Intent(application, ReloaderService.class), 0, 2);
	}

	private String launched() {
		Intent intent = shadowOf(application).getNextStartedActivity();
		// Each call takes one intent off the queue, so tests also call it just to drain a launch
		// they don't check.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private int setting(String name) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(resolver, name);
	}

	private void seconds(int seconds) {
		// Advances the looper's clock and runs whatever became due, which is how the countdown's
		// delayed ticks fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startControlRunsTheServiceWhichLaunchesTheTarget() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.toggle).performClick();
		assertTrue(state.isEnabled());
		assertEquals("Stop", ((TextView) activity.findViewById(R.id.toggle)).getText().toString());
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(ReloaderService.class.getName(), started.getComponent().getClassName());

		ReloaderService service = Robolectric.buildService(ReloaderService.class, started).create().startCommand(0, 1).get();
		// The service enters the foreground with notification id 42, which later tests read back.
		assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(TARGET, launched());
		assertEquals("Target reactivated", ShadowToast.getTextOfLatestToast());
		// The first log entry under the tag "Tracker" must name the target package.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("label=com.example.target"));

		activity.findViewById(R.id.toggle).performClick();
		// The second click queues a start command with the flag now false. That command makes the
		// service stop itself and leave the foreground.
		service.onStartCommand(shadowOf(application).getNextStartedService(), 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isForegroundStopped());
		// Twenty seconds, two full intervals, pass without a launch, so no timer outlives the
		// stop.
		seconds(20);
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void countdownTicksToTheScreenAndNotificationAndRelaunchesAtZero() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		start(true);
		// Drains the launch made when the service starts.
		launched();
		seconds(1);
		// One second into a 10 s interval leaves 9.
		assertEquals(9, state.getSecondsRemaining());
		assertEquals("Next launch in 9 s", ((TextView) activity.findViewById(R.id.countdown)).getText().toString());
		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(42);
		assertEquals("Auto Reloader is active", shadowOf(notification).getContentTitle());

		// Restricted input mode is how the keyguard reports a locked screen.
		shadowOf((KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		seconds(1);
		notification = shadowOf(notifications).getNotification(42);
		assertEquals("Auto Reloader is waiting", shadowOf(notification).getContentTitle());
		assertEquals("The screen is locked.", shadowOf(notification).getContentText());
		// While waiting, nothing is launched. The next check shows that by 11 s, past the 10 s
		// interval, the target is launched even though the screen is still reported locked.
		assertNull(launched());
		seconds(9);
		assertEquals(TARGET, launched());
	}

	@Test
	public void newIntervalRebuildsTheTimerAndLaunchesAtOnce() {
		start(true);
		launched();
		// A new interval launches the target right away and restarts the count from 30, so one
		// second later 29 remain.
		preferences.edit().putInt("r", 30).commit();
		assertEquals(TARGET, launched());
		seconds(1);
		assertEquals(29, state.getSecondsRemaining());
	}

	@Test
	public void screenSettingsAreOverriddenAndRestored() throws Exception {
		preferences.edit().putBoolean("d", true).commit();
		ReloaderService service = start(true);
		// With dimming on, the mode is manual (0), the brightness is 0 and the timeout is 310000.
		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(310000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		stop(service);
		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void settingsChangedByTheUserAreKeptAndLongTimeoutsUntouched() throws Exception {
		preferences.edit().putBoolean("d", true).commit();
		ReloaderService service = start(true);
		// These values differ from what the service wrote, so stopping must leave them as the user
		// set them.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 50);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		stop(service);
		assertEquals(50, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

		// A timeout of 600000 is left as it is, and in that case "s" is stored as false.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		start(true);
		assertEquals(600000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(preferences.getBoolean("s", true));
	}

	/** Robolectric's system settings, whose writes fail once the user revokes the write permission. */
	@Implements(Settings.System.class)
	public static class RevocableSettings extends ShadowSettings.ShadowSystem {
		/**
		 * Static because the shadow's methods are static. The test clears it in a finally block so
		 * later tests can write settings again.
		 */
		static boolean revoked;

		@Implementation
		protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
			if (revoked) {
				throw new SecurityException("WRITE_SETTINGS revoked");
			}
			// When not revoked, the write goes to Robolectric's normal settings storage.
			return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value, userHandle);
		}
	}

	@Test
	@Config(shadows = RevocableSettings.class)
	public void aRevokedWritePermissionStillLetsTheServiceBeDestroyed() throws Exception {
		preferences.edit().putBoolean("d", true).commit();
		ReloaderService service = start(true);
		RevocableSettings.revoked = true;
		try {
			// onDestroy is called directly so that the restore runs while writes throw.
			service.onDestroy();
		} finally {
			RevocableSettings.revoked = false;
		}
		// Despite the failing writes, the receivers are unregistered and "c" is stored as false.
		// Brightness stays at the dimmed 0 because the restore could not be written.
		assertTrue(shadowOf(application).getRegisteredReceivers().isEmpty());
		assertFalse(preferences.getBoolean("c", true));
		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void dimChangedWhileRunningAppliesAtOnce() throws Exception {
		start(true);
		assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
		// Turning "d" on and off while the service runs applies and undoes the override at once,
		// without a restart.
		preferences.edit().putBoolean("d", true).commit();
		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
		preferences.edit().putBoolean("d", false).commit();
		assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void savedSettingsSurviveARestartOfTheService() throws Exception {
		preferences.edit().putBoolean("d", true).commit();
		// This first instance is never destroyed, so its overrides stay in force.
		start(true);
		// The process dies without onDestroy; the next instance restores from the preferences.
		stop(start(false));
		// The second instance never read the original values itself, yet it brings back 1, 120 and
		// 60000.
		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void ecoBringsTheMainScreenBackUnlessTheUserIsPresent() {
		// Eco on, with a 60 s interval.
		preferences.edit().putBoolean("e", true).putInt("r", 60).commit();
		start(true);
		launched();
		seconds(20);
		// Twenty seconds in, the main screen is brought back because no user is present.
		assertEquals(MainActivity.class.getName(), launched());

		state.setUserPresent(true);
		// At 60 s the target is launched and drained; 20 s into the next cycle, the main screen
		// stays away while the user is present.
		seconds(40);
		launched();
		seconds(20);
		assertNull(launched());

		state.setUserPresent(false);
		// A new interval of 55 launches the target at once, and 20 s later no main screen comes
		// back even though the user is away.
		preferences.edit().putInt("r", 55).commit();
		launched();
		seconds(20);
		assertNull(launched());
	}

	@Test
	public void restartWithANullIntentReEnablesTheService() {
		ReloaderService service = Robolectric.buildService(ReloaderService.class).create().get();
		// With a null intent, the service turns the flag on by itself, enters the foreground and
		// launches the target, although the flag was false.
		service.onStartCommand(null, 0, 1);
		assertTrue(state.isEnabled());
		assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(TARGET, launched());
	}
}
