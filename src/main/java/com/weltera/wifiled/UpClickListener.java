/*
 * Nudge-up button: lowering drawView.yOffset by one and invalidating redraws the preview at once.
 */
package com.weltera.wifiled;

import android.view.View;

class UpClickListener implements View.OnClickListener {

	final MainActivity activity;

	UpClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Moves the text one pixel up. onPause saves yOffset under "y".
	 */
	public void onClick(View v) {
		activity.drawView.yOffset--;
		activity.drawView.invalidate();
	}
}
