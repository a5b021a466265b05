/*
 * Saves the background colour spinner choice to the preferences and commits on every selection, so
 * no OK step is needed for it to persist.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class BkColorSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	BkColorSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the background colour (7 colours, then random).
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("bkColor", position);
		activity.prefsEditor.commit();
	}

	/**
	 * The last saved value stays as it is.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
