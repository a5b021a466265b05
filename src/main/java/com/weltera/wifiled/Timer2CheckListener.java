/*
 * Click handler on timer 2's check box. It reads the checked state after the toggle and applies it
 * to both pickers, so they always match the box.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * Timer 2's check box: its open and close pickers are editable only while it is checked.
 */
class Timer2CheckListener implements View.OnClickListener {

	final Dskgj activity;

	Timer2CheckListener(Dskgj activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		boolean checked = activity.timer2Check.isChecked();
		activity.openTime2.setEnabled(checked);
		activity.closeTime2.setEnabled(checked);
	}
}
