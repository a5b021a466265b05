/*
 * OK button of the dialog opened by ClockAttributeLongClickListener2, reaching the activity
 * through that owner. Until it runs, the spinner choices sit uncommitted in prefsEditor.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class ClockAttributeOkListener implements DialogInterface.OnClickListener {

	final ClockAttributeLongClickListener2 owner;

	ClockAttributeOkListener(ClockAttributeLongClickListener2 owner) {
		this.owner = owner;
	}

	/**
	 * Saves what the dialog's spinners chose (their listeners put it in prefsEditor) and redraws.
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.prefsEditor.commit();
		owner.activity.drawView.invalidate();
	}
}
