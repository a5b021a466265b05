/*
 * Spinner callback on the main screen that only saves the stay time under stop. Unlike speed, the
 * position is stored as it is, so position 0 means zero seconds.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class StopSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	StopSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the stay time in seconds.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("stop", position);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
