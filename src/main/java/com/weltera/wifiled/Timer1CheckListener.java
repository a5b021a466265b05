/*
 * Click handler on timer 1's check box. It reads the checked state after the toggle and applies it
 * to both pickers, so they always match the box.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * Timer 1's check box: its open and close pickers are editable only while it is checked.
 */
class Timer1CheckListener implements View.OnClickListener {

	final Dskgj activity;

	Timer1CheckListener(Dskgj activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		boolean checked = activity.timer1Check.isChecked();
		activity.openTime1.setEnabled(checked);
		activity.closeTime1.setEnabled(checked);
	}
}
