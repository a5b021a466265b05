/*
 * Each width choice is sent straight away: position 3 puts (3 + 1) * 16 = 64 in resultData[1],
 * then sendDisplayConfig passes the settings on.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Width spinner: entry p stands for (p + 1) * 16 points, the result's width ([1]); the screen
 * parameters then go to the card.
 */
class WidthSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	WidthSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Must run before sendDisplayConfig, which sends the new width.
		activity.resultData[1] = (position + 1) * 16;
		activity.sendDisplayConfig();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
