/*
 * Spinner callback of setnew: it writes the selected position into the activity's result array,
 * then sends the display configuration, so each change reaches the card at once.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * OE spinner: its position is the result's OE ([2]); the screen parameters then go to the card.
 */
class OeSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	OeSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.resultData[2] = position;
		activity.sendDisplayConfig();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
