/*
 * OK button of the brightness dialog, holding the spinner it reads. It patches the shared
 * command0A frame in place, sends it, then saves the value.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Spinner;

class BrightnessOkListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final Spinner spinner;

	BrightnessOkListener(MainActivity act, Spinner spinner) {
		this.activity = act;
		this.spinner = spinner;
	}

	/**
	 * Sends the chosen brightness (command 0x0A) with the spinner position as its value byte, and
	 * saves it under
	 * "liangdu" for the dialog and the program file.
	 */
	public void onClick(DialogInterface dialog, int which) {
		int value = spinner.getSelectedItemPosition();
		// Byte 7 is the value slot. The array is shared, so the last chosen value stays in it for
		// any later send of command0A.
		activity.command0A[7] = (byte) value;
		activity.sendWithRetry(activity.command0A);
		activity.prefsEditor.putInt("liangdu", value);
		activity.prefsEditor.commit();
	}
}
