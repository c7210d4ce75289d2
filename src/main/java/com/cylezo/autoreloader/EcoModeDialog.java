/*
 * Shows an eco mode notice with a "don't show again" checkbox, and writes the user's answer to the
 * preference file that ReloaderService also reads. OK leaves "e" as it is, while Cancel sets "e"
 * to false, which stops the service from scheduling its delayed presence check. Either button
 * stores "n" as true, but only when the box is ticked.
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
import android.widget.CheckBox;

public class EcoModeDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This is the same file name used by the service and the other dialogs, so a value written
		// here fires the service's preference listener.
		final SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(getString(R.string.eco_mode_dialog_title));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog_eco_mode, null);
		dialogBuilder.setView(layout);
		final CheckBox dontShowAgain = layout.findViewById(R.id.dont_show_agin);

		dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) {
					preferences.edit().putBoolean("n", true).apply();
				}
			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "e" is written before the checkbox is read, so Cancel turns it off whether or
				// not the box is ticked.
				preferences.edit().putBoolean("e", false).apply();
				if (dontShowAgain.isChecked()) {
					preferences.edit().putBoolean("n", true).apply();
				}
			}
		});
		return dialogBuilder.create();
	}
}
