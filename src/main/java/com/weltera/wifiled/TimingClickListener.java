/*
 * Main-screen button handler that builds the time packet anew on each click, then sends the
 * activity's timeCommand with retry.
 */
package com.weltera.wifiled;

import android.view.View;

class TimingClickListener implements View.OnClickListener {

	final MainActivity activity;

	TimingClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Sets the card's clock to the phone's time, as the menu item timing does.
	 */
	public void onClick(View v) {
		activity.buildTimePacket();
		activity.sendWithRetry(activity.timeCommand);
	}
}
