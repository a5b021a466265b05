/*
 * Spinner callback of the older set screen. It only stores the position in dataBuffer and sends
 * nothing itself, unlike OeSelectListener for setnew.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * OE spinner: its position is the result's OE ([2]).
 */
class OeSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	OeSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[2] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
