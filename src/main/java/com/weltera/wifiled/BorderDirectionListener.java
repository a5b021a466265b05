/*
 * Keeps the chosen border direction on the activity only; the preview and the preferences stay
 * unchanged until BorderAddListener runs.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class BorderDirectionListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	BorderDirectionListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the border movement ("move"); BorderAddListener applies it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Unlike the colour, the direction stays 0-based, exactly as the spinner gives it.
		activity.borderDirection = (byte) position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
