/*
 * Stores the set screen's data-polarity choice in dataBuffer at index 4; unlike the setnew
 * version, it sends nothing.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Data polarity spinner: its position is the result's data ([4]).
 */
class DataOeSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	DataOeSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[4] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
