/*
 * Spinner callback on the main screen that stores the position as drawView's displayMode, saves it
 * under show, and redraws. The position is used directly as the mode number, so the spinner's
 * order must match drawView's modes.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class ShowSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	ShowSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the display mode (19 and 20 scroll).
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.drawView.displayMode = position;
		activity.prefsEditor.putInt("show", position);
		activity.prefsEditor.commit();
		activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
