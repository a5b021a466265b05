/*
 * Spinner callback on the main screen that sets drawView's vertical flag, saves it under
 * fontRotateFlag, and redraws. Only position 1 sets the flag; every other position clears it. The
 * text is not stored again here, only redrawn.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class RotateSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	RotateSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Position 1 draws the text rotated (vertical).
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.drawView.vertical = position == 1;
		activity.prefsEditor.putBoolean("fontRotateFlag", position == 1);
		activity.prefsEditor.commit();
		activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
