/*
 * Data-polarity spinner of setnew. Every selection stores the value and sends the whole display
 * config to the card at once, with no OK step.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Data polarity spinner: its position is the result's data ([4]); the screen parameters then go to
 * the card.
 */
class DataOeSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	DataOeSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.resultData[4] = position;
		activity.sendDisplayConfig();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
