/*
 * Cancel button of the frequency dialog; the card and the saved "frequency" keep their previous
 * values.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class FrequencyCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	FrequencyCancelListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Closes the dialog without sending anything.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
