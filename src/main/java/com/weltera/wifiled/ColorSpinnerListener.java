/*
 * Writes the set screen's colour choice into dataBuffer at index 6; nothing is sent or saved from
 * here.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Colour spinner: its position is the result's colour ([6]).
 */
class ColorSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	ColorSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[6] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
