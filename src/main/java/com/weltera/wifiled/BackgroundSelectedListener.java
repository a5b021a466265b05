/*
 * Saves the background spinner choice to the preferences and commits on every selection, so no OK
 * step is needed for it to persist.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class BackgroundSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	BackgroundSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the background effect, 0 for none.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("background", position);
		activity.prefsEditor.commit();
	}

	/**
	 * The last saved value stays as it is.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
