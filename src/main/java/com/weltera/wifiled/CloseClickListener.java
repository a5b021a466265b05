/*
 * Button that sends the activity's closeCommand frame through sendWithRetry; no local state
 * changes.
 */
package com.weltera.wifiled;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final MainActivity activity;

	CloseClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Turns the screen off, as the menu item close does.
	 */
	public void onClick(View v) {
		activity.sendWithRetry(activity.closeCommand);
	}
}
