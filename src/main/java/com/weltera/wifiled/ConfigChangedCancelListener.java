/*
 * Negative button of the config-changed dialog; it only dismisses, sending and saving nothing.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/** "Config is changed" dialog: keep the app's own screen settings, the card's stay unsaved. */
class ConfigChangedCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ConfigChangedCancelListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
