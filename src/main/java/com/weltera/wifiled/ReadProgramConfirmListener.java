/*
 * Confirm button of a dialog opened by ReadProgramClickListener. It reaches the main activity
 * through two owner links and calls readFromLed.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/**
 * Confirmed: reads the program stored on the card back into the settings.
 */
class ReadProgramConfirmListener implements DialogInterface.OnClickListener {

	final ReadProgramClickListener owner;

	ReadProgramConfirmListener(ReadProgramClickListener act) {
		this.owner = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.owner.activity.readFromLed();
	}

}
