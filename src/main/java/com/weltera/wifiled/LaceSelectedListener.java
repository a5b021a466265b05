/*
 * Lace spinner. It sets the preview's lace thickness from the selected adapter row, commits the
 * index and repaints.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class LaceSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	LaceSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position is the lace index; the preview margin is the pattern height that the adapter row
	 * carries.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Each row must be a Map whose "picHeight" is an Integer; a missing key gives null, and
		// unboxing it throws NullPointerException.
		activity.drawView.laceThickness = (Integer) ((Map) parent.getItemAtPosition(position)).get("picHeight");
		activity.prefsEditor.putInt("laceIdx", position);
		activity.prefsEditor.commit();
		activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
