/*
 * Height spinner of setnew, for example position 0 gives 16 and position 3 gives 64. The value is
 * stored and sent to the card straight away.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Height spinner: entry p stands for (p + 1) * 16 points, the result's height ([3]); the screen
 * parameters then go to the card.
 */
class HeightSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	HeightSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.resultData[3] = (position + 1) * 16;
		activity.sendDisplayConfig();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
