/*
 * Saves the lace movement spinner position under "laceMove" and commits at once; the preview is
 * not repainted.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class LaceMoveSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	LaceMoveSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the lace movement.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.prefsEditor.putInt("laceMove", position);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
