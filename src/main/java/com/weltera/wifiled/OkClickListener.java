/*
 * Button handler that delegates entirely to the activity's finishWithResult, so any change to what
 * is returned belongs there.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * OK button of the older settings screen: returns the chosen settings, as the back key does.
 */
class OkClickListener implements View.OnClickListener {

	final set activity;

	OkClickListener(set activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finishWithResult();
	}
}
