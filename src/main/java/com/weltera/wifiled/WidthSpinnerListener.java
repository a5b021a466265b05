/*
 * Unlike WidthSelectListener, this only records the width and sends nothing; position 3 puts (3 +
 * 1) * 8 = 32 in dataBuffer[1].
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Width spinner: entry p stands for (p + 1) * 8 points, the result's width ([1]).
 */
class WidthSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	WidthSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[1] = (position + 1) * 8;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
