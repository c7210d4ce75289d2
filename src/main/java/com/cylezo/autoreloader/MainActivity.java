/*
 * Builds the main screen from the shared preferences file and keeps it in step with that file. The
 * checkboxes write "d" and "e" straight into the preferences, and the dialogs write their own
 * keys. A preference listener then redraws every label through showSettings whenever any key
 * changes. The start/stop control flips the enabled flag in the ReloaderState singleton before
 * starting ReloaderService, which acts on that flag. The countdown text is filled from the same
 * singleton each time the local broadcast arrives, and onResume/onPause tell the singleton whether
 * this screen is in front.
 */
package com.cylezo.autoreloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylezo.ratemyapp.RatingPrompt;

/**
 * The main screen: the target and the interval (a tap on each opens its dialog), the countdown,
 * the dim and eco options, the start/stop control and the rating bar.
 */
public class MainActivity extends AppCompatActivity {
	private SharedPreferences preferences;
	private ReloaderApplication application;
	private ReloaderState reloaderState;
	private TextView targetText;
	private TextView intervalText;
	private TextView countdownText;
	private CheckBox ecoBox;
	private Button toggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The prompt decides from its own stored counts whether the rating bar appears;
		// RatingPromptTest drives it through this call by building the activity.
		new RatingPrompt(this).setAppName(getString(R.string.app_name)).show();

		application = (ReloaderApplication) getApplication();
		reloaderState = ReloaderState.getInstance();
		preferences = getApplicationContext().getSharedPreferences("com.cylezo.autoreloader.p", MODE_PRIVATE);
		targetText = findViewById(R.id.target);
		intervalText = findViewById(R.id.interval);
		countdownText = findViewById(R.id.countdown);
		toggleButton = findViewById(R.id.toggle);
		CheckBox dimBox = findViewById(R.id.dim);
		ecoBox = findViewById(R.id.eco);

		targetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new TargetSelectionDialog().show(getSupportFragmentManager(), "t");
			}
		});
		intervalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RefreshIntervalDialog().show(getSupportFragmentManager(), "r");
			}
		});
		dimBox.setChecked(preferences.getBoolean("d", false));
		dimBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				preferences.edit().putBoolean("d", checked).apply();
			}
		});
		ecoBox.setChecked(preferences.getBoolean("e", false));
		ecoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				preferences.edit().putBoolean("e", checked).apply();
				// The explanatory dialog opens only when the box becomes ticked and "n" is not yet
				// true. The tests show "n" being written by the dialog's OK while its own box is
				// ticked.
				if (checked && !preferences.getBoolean("n", false)) {
					new EcoModeDialog().show(getSupportFragmentManager(), "e");
				}
			}
		});
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is flipped before the service starts, because the service reads it on
				// each start command to decide whether to run or stop. The same startService call
				// therefore serves both directions.
				reloaderState.setEnabled(!reloaderState.isEnabled());
				startService(new Intent(MainActivity.this, ReloaderService.class));
				showSettings();
			}
		});

		showSettings();
		// Kept in a field because SharedPreferences holds its listeners only weakly. The listener
		// fires for any key, so every change redraws all labels.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		LocalBroadcastManager.getInstance(this).registerReceiver(countdownReceiver, new IntentFilter("com.cylezo.autoreloader.t"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloaderState.setUserPresent(true);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the flag already reads false while the screen goes away.
		reloaderState.setUserPresent(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(countdownReceiver);
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		super.onDestroy();
	}

	private void showSettings() {
		targetText.setText(getString(R.string.target, application.getTargetAppLabel()));
		// The interval is stored in seconds under "r"; with nothing stored, the default of 60 is
		// shown as 1:00.
		intervalText.setText(getString(R.string.interval, application.formatMinutes(preferences.getInt("r", 60))));
		// Follows the eco dialog's Cancel, which turns "e" off.
		ecoBox.setChecked(preferences.getBoolean("e", false));
		toggleButton.setText(reloaderState.isEnabled() ? R.string.stop : R.string.start);
		// While stopped, the countdown is blanked, since the receiver only writes it when a tick
		// arrives.
		if (!reloaderState.isEnabled()) {
			countdownText.setText("");
		}
	}

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			showSettings();
		}
	};

	private final BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Nothing is read from the intent; the remaining seconds come from the shared
			// singleton.
			countdownText.setText(getString(R.string.countdown, reloaderState.getSecondsRemaining()));
		}
	};
}
