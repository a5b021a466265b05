/*
 * OK button of the frequency dialog, holding the spinner it reads. It patches the shared command86
 * frame in place, sends it, then saves the value.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Spinner;

class FrequencyOkListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final Spinner spinner;

	FrequencyOkListener(MainActivity act, Spinner spinner) {
		this.activity = act;
		this.spinner = spinner;
	}

	/**
	 * Sends the chosen refresh frequency (command 0x86) with the spinner position as its value
	 * byte, and saves it under
	 * "frequency" for the dialog and the program file.
	 */
	public void onClick(DialogInterface dialog, int which) {
		int value = spinner.getSelectedItemPosition();
		// Byte 7 is the value slot. The array is shared, so the last chosen value stays in it for
		// any later send of command86.
		activity.command86[7] = (byte) value;
		activity.sendWithRetry(activity.command86);
		activity.prefsEditor.putInt("frequency", value);
		activity.prefsEditor.commit();
	}
}
