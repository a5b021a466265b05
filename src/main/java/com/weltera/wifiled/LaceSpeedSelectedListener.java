/*
 * Saves the lace speed spinner position under "laceSpeed" and commits at once; the preview is not
 * repainted.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class LaceSpeedSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	LaceSpeedSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the lace speed.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("laceSpeed", position);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
