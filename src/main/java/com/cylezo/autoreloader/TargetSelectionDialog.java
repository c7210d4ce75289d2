/*
 * Shows installed apps as a pick list and saves the chosen package name under "t", which
 * ReloaderService reads to launch its target. The list comes from PackageManager, has system apps
 * and AppExclusions packages removed, and is then sorted by label ignoring case. The adapter draws
 * each entry's icon and label, and a tap maps the row index back to that same filtered, sorted
 * list.
 */
package com.cylezo.autoreloader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TargetSelectionDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity().getApplicationContext();
		final SharedPreferences preferences = context.getSharedPreferences("com.cylezo.autoreloader.p", Context.MODE_PRIVATE);
		final PackageManager packageManager = context.getPackageManager();
		final ArrayList<ApplicationInfo> applications = (ArrayList<ApplicationInfo>) packageManager.getInstalledApplications(0);

		// Drop system apps and excluded packages
		for (Iterator<ApplicationInfo> iterator = applications.iterator(); iterator.hasNext(); ) {
			ApplicationInfo application = iterator.next();
			// Removing through iterator.remove keeps the loop valid; removing through the list
			// itself while iterating would throw ConcurrentModificationException.
			if ((application.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				|| AppExclusions.ExcludedPackages.packageNames.contains(application.packageName)) {
				iterator.remove();
			}
		}

		// Sort list by label
		Collections.sort(applications, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(final ApplicationInfo first, final ApplicationInfo second)
			{
				String firstLabel = packageManager.getApplicationLabel(first).toString();
				String secondLabel = packageManager.getApplicationLabel(second).toString();
				// Case is ignored, so labels "maps" and "Mail" sort as Mail, then maps.
				return firstLabel.compareToIgnoreCase(secondLabel);
			}
		});

		final ArrayAdapter<ApplicationInfo> adapter = new ArrayAdapter<ApplicationInfo>(context, R.layout.target_selection_view, applications) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				// A recycled row is reused when the list offers one, and a new row is inflated
				// only when none exists.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.target_selection_view, parent, false);
				}
				ApplicationInfo application = applications.get(position);
				ImageView imageView = view.findViewById(R.id.target_app_icon);
				imageView.setImageDrawable(packageManager.getApplicationIcon(application));
				TextView textView = view.findViewById(R.id.target_app_name);
				textView.setText(packageManager.getApplicationLabel(application).toString());
				TypedValue value = new TypedValue();
				// The colour comes from the hosting activity's theme rather than from the
				// application context used to build the adapter.
				getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
				textView.setTextColor(ContextCompat.getColor(getActivity(), value.resourceId));
				return view;
			}
		};
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.target_selection_title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = preferences.edit();
				// "which" is a position in the filtered, sorted list, so getItem returns the
				// tapped app. Only its package name is stored.
				editor.putString("t", adapter.getItem(which).packageName);
				editor.apply();
			}
		});
		return dialogBuilder.create();
	}
}
