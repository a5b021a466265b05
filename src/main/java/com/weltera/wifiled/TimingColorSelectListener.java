/*
 * Spinner callback in the timing dialog of TimingDialogLongClickListener. It sets
 * drawView.clockColor and puts timeColor into the editor without committing, so the value is
 * written only when the editor is later committed.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class TimingColorSelectListener implements AdapterView.OnItemSelectedListener {

	final TimingDialogLongClickListener owner;

	TimingColorSelectListener(TimingDialogLongClickListener owner) {
		this.owner = owner;
	}

	/**
	 * position is the palette index of the date colour; the preview shows it at once, OK saves it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.activity.drawView.clockColor = position;
		owner.activity.prefsEditor.putInt("timeColor", position);
		owner.activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
