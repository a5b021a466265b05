/*
 * OK button of the border dialog. It applies the direction and colour that BorderDirectionListener
 * and BorderColorListener left on the activity, stores all three border preferences and repaints
 * the preview.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class BorderAddListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	BorderAddListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Turns the border on with the direction and colour chosen in the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Set before setBorder is called, so the activity already counts the border as on during
		// that call.
		activity.borderEnabled = true;
		activity.setBorder(activity.borderDirection, activity.borderColorIndex);
		activity.prefsEditor.putBoolean("borderFlag", true);
		activity.prefsEditor.putInt("move", activity.borderDirection);
		activity.prefsEditor.putInt("borderColor", activity.borderColorIndex);
		activity.prefsEditor.commit();
		// Repaints so the preview shows the new border at once.
		activity.drawView.invalidate();
	}
}
