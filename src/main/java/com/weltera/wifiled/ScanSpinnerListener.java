/*
 * Spinner callback of the older set screen. It writes only dataBuffer[5] and triggers no send, as
 * ScanSelectListener does for setnew.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Scan spinner: its position is the result's scan ([5]).
 */
class ScanSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	ScanSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[5] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
