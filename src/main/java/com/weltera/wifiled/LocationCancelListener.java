/*
 * Negative button of a MainActivity dialog; it only dismisses the dialog.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class LocationCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	LocationCancelListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
