/*
 * Main-screen button handler that sends the activity's prepared openCommand bytes through its
 * retrying sender.
 */
package com.weltera.wifiled;

import android.view.View;

class OpenClickListener implements View.OnClickListener {

	final MainActivity activity;

	OpenClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Turns the screen on, as the menu item open does.
	 */
	public void onClick(View v) {
		activity.sendWithRetry(activity.openCommand);
	}
}
