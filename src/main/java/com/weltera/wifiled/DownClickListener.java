/*
 * Button that moves the preview text down by raising drawView.yOffset and repainting.
 */
package com.weltera.wifiled;

import android.view.View;

class DownClickListener implements View.OnClickListener {

	final MainActivity activity;

	DownClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Moves the text one pixel down. onPause saves yOffset under "y".
	 */
	public void onClick(View v) {
		activity.drawView.yOffset++;
		activity.drawView.invalidate();
	}
}
