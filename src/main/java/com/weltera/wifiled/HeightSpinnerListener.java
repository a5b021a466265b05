/*
 * Height spinner of the set screen, stepping by 8 where setnew steps by 16: position 0 gives 8 and
 * position 3 gives 32. Nothing is sent.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Height spinner: entry p stands for (p + 1) * 8 points, the result's height ([3]).
 */
class HeightSpinnerListener implements AdapterView.OnItemSelectedListener {

	final set activity;

	HeightSpinnerListener(set activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.dataBuffer[3] = (position + 1) * 8;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
