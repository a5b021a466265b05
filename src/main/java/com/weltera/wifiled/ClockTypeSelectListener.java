/*
 * Date-style spinner of the timing dialog, reached through TimingDialogLongClickListener; it only
 * stages the flag in prefsEditor and never commits.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class ClockTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final TimingDialogLongClickListener owner;

	ClockTypeSelectListener(TimingDialogLongClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Position 0 is the Chinese date style (timeDXFlag true), 1 the YYYY-MM-DD style. DrawView
	 * reads the flag from the preferences, so it shows once OK saves it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every position other than 0 stores false, so any later entry would also mean the
		// YYYY-MM-DD style.
		owner.activity.prefsEditor.putBoolean("timeDXFlag", position == 0);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
