/*
 * Main-screen button that only forwards to MainActivity.showBorderDialog.
 */
package com.weltera.wifiled;

import android.view.View;

class BorderClickListener implements View.OnClickListener {

	final MainActivity activity;

	BorderClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Opens the border dialog, as the menu item border does.
	 */
	public void onClick(View v) {
		activity.showBorderDialog();
	}
}
