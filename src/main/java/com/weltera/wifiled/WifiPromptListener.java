/*
 * Dialog button handler of MainActivity: starts the system Wi-Fi settings screen through the
 * ACTION_WIFI_SETTINGS intent; the dialog closes as usual.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Wi-Fi could not be switched on by the app: open the system Wi-Fi settings. */
class WifiPromptListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	WifiPromptListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
