/*
 * Handles the dialog button that lists nearby modules, using the SSID list that
 * WifiScanClickListener gathered. An empty list opens the system Wi-Fi settings. Otherwise a
 * dialog titled with the count shows the names, and a tap goes to ModuleSelectListener with this
 * same array, so the index matches.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.xb2jianyi.wifiled.R;

import java.util.ArrayList;

class WifiModuleListClickListener implements DialogInterface.OnClickListener {

	final WifiScanClickListener owner;
	private final ArrayList list;

	WifiModuleListClickListener(WifiScanClickListener owner,
			ArrayList arraylist) {
		this.owner = owner;
		list = arraylist;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (list.size() == 0) {
			owner.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} else {
			String[] items = (String[]) list.toArray(new String[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setIcon(R.drawable.wifi)
					.setTitle(owner.activity.getResources().getString(R.string.Select_the_module)
							+ "(" + list.size() + ")")
					.setItems(items, new ModuleSelectListener(this, items));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
