/*
 * Spinner callback on the main screen that only saves the speed preference. It touches no view, so
 * the preview does not change. Example: position 4 is saved as 5.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class SpeedSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	SpeedSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * The saved speed is 1-based: position 0 is speed 1.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("speed", position + 1);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
