/*
 * Spinner callback on the main screen that passes the position to drawView.setSize and saves it
 * under fontsize. Example: position 3 is 3*2+8 = 14 px, the same addW that TimeClickListener
 * computes for its width check.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class SizeSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	SizeSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position p is a font of p * 2 + 8 px; the position itself is saved.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.drawView.setSize(position);
		activity.prefsEditor.putInt("fontsize", position);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
