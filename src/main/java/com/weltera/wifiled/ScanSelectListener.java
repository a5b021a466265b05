/*
 * Spinner callback of setnew that records the position in resultData[5]. Unlike OeSelectListener,
 * it sends nothing to the card by itself.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

/**
 * Scan spinner: its position is the result's scan ([5]). The scan bytes of the 0x97 frame come
 * from the fast-set type.
 */
class ScanSelectListener implements AdapterView.OnItemSelectedListener {

	final setnew activity;

	ScanSelectListener(setnew activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.resultData[5] = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
