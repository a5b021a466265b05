/*
 * Cancel button of the border dialog. It switches the border off and saves only the flag, so the
 * last stored direction and colour remain for the next time the border is added.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class BorderCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	BorderCancelListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Revokes the border.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.borderEnabled = false;
		activity.setBorder(activity.borderDirection, activity.borderColorIndex);
		activity.prefsEditor.putBoolean("borderFlag", false);
		activity.prefsEditor.commit();
		activity.drawView.invalidate();
	}
}
