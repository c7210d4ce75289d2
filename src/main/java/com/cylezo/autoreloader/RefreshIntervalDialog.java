/*
 * Lets the user pick the reactivation interval on a seek bar and saves it under "r" only when OK
 * is pressed. Progress 0 to 290 maps to 10 to 300 in steps of 5, and the label follows the bar as
 * it moves. The service multiplies "r" by 1000 for its countdown, so the value is in seconds, and
 * its preference listener rebuilds the timer when "r" changes.
 */
package com.cylezo.autoreloader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class RefreshIntervalDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ReloaderApplication application = (ReloaderApplication) getActivity().getApplication();
		final SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(getString(R.string.customize_refresh_interval));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog_refresh_interval, null);
		dialogBuilder.setView(layout);
		// Falls back to 60 when no interval has been saved yet.
		final int refreshInterval = preferences.getInt("r", 60);

		final SeekBar seekBar = layout.findViewById(R.id.seekBar);
		seekBar.setMax(290);
		// The offset of 10 lines the saved value up with the bar, so 60 gives progress 50. The
		// first label shows the saved value unrounded, but any move snaps it to a step of 5.
		seekBar.setProgress(refreshInterval - 10);
		final TextView intervalText = layout.findViewById(R.id.text);
		intervalText.setText(application.formatMinutes(refreshInterval));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Integer division snaps the value to a step of 5. For example, progress 47 gives
				// (47/5)*5+10 = 55, and progress 290 gives 300.
				intervalText.setText(application.formatMinutes((progress / 5)*5 + 10));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int interval = (seekBar.getProgress() / 5)*5 + 10; // Convert progress back to seconds in steps of 5
				preferences.edit().putInt("r", interval).apply();
			}
		});
		// Cancel writes nothing, so moving the bar alone never changes the saved interval.
		dialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return dialogBuilder.create();
	}
}
