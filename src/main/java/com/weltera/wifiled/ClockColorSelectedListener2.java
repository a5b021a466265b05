/*
 * Clock colour spinner of the dialog from ClockAttributeLongClickListener2. It changes the
 * drawView field at once so the preview follows the choice, while the preference waits for
 * ClockAttributeOkListener to commit it.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class ClockColorSelectedListener2 implements AdapterView.OnItemSelectedListener {

	final ClockAttributeLongClickListener2 owner;

	ClockColorSelectedListener2(ClockAttributeLongClickListener2 owner) {
		this.owner = owner;
	}

	/**
	 * position is the palette index of the clock colour; the preview shows it at once, OK saves it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.activity.drawView.clockColor = position;
		// Only staged here; no commit.
		owner.activity.prefsEditor.putInt("clockColor", position);
		owner.activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
