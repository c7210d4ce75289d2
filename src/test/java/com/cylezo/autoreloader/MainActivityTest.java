/*
 * Drives MainActivity under Robolectric. Each test builds a fresh activity, taps views, and lets
 * the main looper run the dialogs' posted work. It then checks both the stored preferences and the
 * labels that the preference listener redraws. installApp is shared with ReloaderServiceTest to
 * put fake launchable apps into the package manager.
 */
package com.cylezo.autoreloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private SharedPreferences preferences;

	/** Installs an app with a launcher activity, as the package manager would list it. */
	static void installApp(String packageName, String label, boolean system) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		// System apps carry the system flag so the target list can be checked for leaving them
		// out.
		packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(packageInfo);
		// The launcher class name is the package name plus ".Main", which is the class
		// ReloaderServiceTest expects to see launched.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		// Without a MAIN/LAUNCHER filter, the app would not turn up in a query for launchable
		// activities.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	static void idle() {
		// Dialog fragments are shown through a posted transaction, so the looper must run before
		// the dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() {
		// The state is a singleton that outlives each test, so it is reset before the new activity
		// reads it in showSettings.
		ReloaderState.getInstance().setEnabled(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		preferences = activity.getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	private AlertDialog click(int id) {
		activity.findViewById(id).performClick();
		idle();
		// Returns the latest dialog, which may be an older one or null if the click opened none.
		// Callers reset ShadowDialog when they need to tell these cases apart.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsTheMainScreen() {
		assertTrue(activity.getApplication() instanceof ReloaderApplication);
		assertEquals("Target app: None chosen", text(R.id.target).getText().toString());
		assertEquals("Interval: 1:00", text(R.id.interval).getText().toString());
		assertEquals("Start", text(R.id.toggle).getText().toString());
		assertFalse(((CheckBox) activity.findViewById(R.id.dim)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.eco)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.rating_bar).getVisibility());
		assertTrue(ReloaderState.getInstance().isUserPresent());
	}

	@Test
	public void targetListLeavesOutSystemAndExcludedAppsAndSortsByLabel() {
		installApp("com.example.zeta", "Zeta", false);
		installApp("com.example.alpha", "alpha", false);
		installApp("com.example.system", "System", true);
		installApp("de.cylezo.cocshield", "Shield", false);
		// Four apps are installed, but only two may appear: the system app and the excluded
		// package are dropped.
		ListView list = click(R.id.target).getListView();

		assertEquals(2, list.getAdapter().getCount());
		// Row 1 holds Zeta and row 0 holds alpha. In a plain string compare, uppercase 'Z' sorts
		// before lowercase 'a', so this order needs a comparison that ignores case.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Zeta", ((TextView) row.findViewById(R.id.target_app_name)).getText().toString());
		// Tapping row 0 stores its package under "t", and the target label then updates through
		// the preference listener.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals("com.example.alpha", preferences.getString("t", ""));
		assertEquals("Target app: alpha", text(R.id.target).getText().toString());
	}

	@Test
	public void intervalDialogMapsProgressInStepsOfFiveAndStoresOnOk() {
		AlertDialog dialog = click(R.id.interval);
		SeekBar seekBar = dialog.findViewById(R.id.seekBar);
		TextView intervalText = dialog.findViewById(R.id.text);
		// The dialog opens at progress 50 for the default 60 s. The checks fit seconds = progress
		// + 10, brought to a multiple of five: 290 gives 300 (5:00), and 37 gives 47, shown as
		// 0:45.
		assertEquals(50, seekBar.getProgress());
		seekBar.setProgress(290);
		assertEquals("5:00", intervalText.getText().toString());
		seekBar.setProgress(37);
		assertEquals("0:45", intervalText.getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(45, preferences.getInt("r", 60));
		assertEquals("Interval: 0:45", text(R.id.interval).getText().toString());
	}

	@Test
	public void intervalDialogCancelStoresNothing() {
		AlertDialog dialog = click(R.id.interval);
		((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
		// Cancel after moving the bar must leave "r" unwritten, not even storing the default.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(preferences.contains("r"));
	}

	@Test
	public void ecoCancelTurnsEcoOffAndTheBoxFollows() {
		CheckBox eco = activity.findViewById(R.id.eco);
		// The click ticks the box, which writes "e" and, with "n" unset, opens the eco dialog.
		AlertDialog dialog = click(R.id.eco);
		assertTrue(preferences.getBoolean("e", false));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(preferences.getBoolean("e", true));
		// The box follows the stored false through the preference listener and showSettings.
		assertFalse(eco.isChecked());
		assertFalse(preferences.contains("n"));
	}

	@Test
	public void ecoOkWithTheBoxTickedKeepsEcoAndStopsTheDialog() {
		AlertDialog dialog = click(R.id.eco);
		((CheckBox) dialog.findViewById(R.id.dont_show_agin)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(preferences.getBoolean("e", false));
		assertTrue(preferences.getBoolean("n", false));

		// Unticks the box so that the next click ticks it again. The dialog reset lets a null
		// result prove that no new dialog opened.
		activity.findViewById(R.id.eco).performClick();
		ShadowDialog.reset();
		assertNull(click(R.id.eco));
		assertTrue(preferences.getBoolean("e", false));
	}
}
