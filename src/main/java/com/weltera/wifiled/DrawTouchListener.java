/*
 * Touch handler on the preview. On ACTION_DOWN it records where a drag starts in the activity's
 * touchY and dragY, and on each ACTION_MOVE it applies the offset.
 */
package com.weltera.wifiled;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dragging up or down on the preview moves the text, as the up and down buttons do; a touch shows
 * the zoom controls.
 */
class DrawTouchListener implements View.OnTouchListener {

	final MainActivity activity;

	DrawTouchListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * touchY holds where the finger went down and dragY the text offset at that moment.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activity.zoomControls.show();
			activity.touchY = (int) event.getY();
			activity.dragY = activity.drawView.yOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger from the drag start: for example, dragY 5, touchY 100
			// and a move to y 130 give a yOffset of 35.
			activity.drawView.yOffset = activity.dragY + (int) event.getY() - activity.touchY;
			activity.drawView.invalidate();
			break;
		default:
			break;
		}
		// Returning true consumes the gesture, so the following MOVE events keep coming to this
		// listener.
		return true;
	}
}
