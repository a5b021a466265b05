/*
 * Multiplies drawView's X and Y scale by 1.25 per click, compounding on the current scale: three
 * clicks from 1 give about 1.95.
 */
package com.weltera.wifiled;

import android.view.View;

class ZoomInListener implements View.OnClickListener {

	final MainActivity activity;

	ZoomInListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Enlarges the preview by a quarter; the panel content itself is unchanged.
	 */
	public void onClick(View v) {
		activity.drawView.setScaleX(activity.drawView.getScaleX() * 1.25f);
		activity.drawView.setScaleY(activity.drawView.getScaleY() * 1.25f);
	}
}
