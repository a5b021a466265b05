/*
 * Dialog handler owned by ConnectionStateHandler that opens the system Wi-Fi settings with a plain
 * startActivity, so no result comes back and no check runs when the user returns.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** The connect to the module failed: open the system Wi-Fi settings to join it by hand. */
class SetupClickListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;

	SetupClickListener(ConnectionStateHandler handler) {
		this.owner = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
