/*
 * Font colour spinner. It applies the colour to the preview paint, keeps the index on the
 * activity, commits the preference at once and repaints.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class FontColorSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	FontColorSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the palette index (7 is a random colour per character); fontColorIndex keeps it
	 * for refreshColorSpinner.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.fontColorIndex = position;
		// setPaintColor receives the palette index, not a colour value.
		activity.drawView.setPaintColor(position);
		activity.prefsEditor.putInt("fontColor", position);
		activity.prefsEditor.commit();
		activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
