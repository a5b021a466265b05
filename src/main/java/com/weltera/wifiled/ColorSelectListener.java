/*
 * Records the setnew screen's colour choice in resultData without sending it, unlike that screen's
 * data, height and fast-set spinners, which call sendDisplayConfig.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Colour spinner: its position is the result's colour ([6]). The colour is not part of the 0x97
 * frame.
 */
class ColorSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	ColorSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.resultData[6] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
