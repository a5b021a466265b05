/*
 * Stores the set screen's fast-set choice in dataBuffer at index 7; unlike the setnew version, it
 * sends nothing.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Fast-set spinner: its position is the result's fast set ([7]).
 */
class FastSetSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	FastSetSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[7] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
