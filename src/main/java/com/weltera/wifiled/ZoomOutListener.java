/*
 * Multiplies both axes by 0.8, the inverse of ZoomInListener's 1.25 (1.25 × 0.8 = 1), so zooming
 * in then out returns to the same scale, up to float rounding.
 */
package com.weltera.wifiled;

import android.view.View;

class ZoomOutListener implements View.OnClickListener {

	final MainActivity activity;

	ZoomOutListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Shrinks the preview by the zoom-in step (1 / 1.25); the panel content itself is unchanged.
	 */
	public void onClick(View v) {
		activity.drawView.setScaleX(activity.drawView.getScaleX() * 0.8f);
		activity.drawView.setScaleY(activity.drawView.getScaleY() * 0.8f);
	}
}
