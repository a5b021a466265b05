/*
 * Keeps the border colour picked in the dialog on the activity without saving it; nothing is
 * stored until BorderAddListener commits.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class BorderColorListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	BorderColorListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the palette index; the stored border colour is 1-based (DrawView.drawBorder), so
	 * position 0 is colour 1. BorderAddListener applies it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// For example, position 0 stores 1 and position 2 stores 3.
		activity.borderColorIndex = (byte) (position + 1);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
