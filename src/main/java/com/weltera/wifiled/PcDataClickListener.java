/*
 * Main-screen button handler that opens the mylist activity with an explicit intent; nothing is
 * passed to it and no result is expected.
 */
package com.weltera.wifiled;

import android.content.Intent;
import android.view.View;

class PcDataClickListener implements View.OnClickListener {

	final MainActivity activity;

	PcDataClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Opens the file list (mylist), as the menu item pcdata does.
	 */
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, mylist.class));
	}
}
