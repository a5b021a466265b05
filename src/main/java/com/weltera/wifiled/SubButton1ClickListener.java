/*
 * Decrement button of setbackground. The text view is refreshed even when the value is already 0,
 * so it always shows the current widthStep.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * One step less of widthStep, not below 0, shown in hangtext.
 */
class SubButton1ClickListener implements View.OnClickListener {

	final setbackground activity;

	SubButton1ClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.widthStep > 0) {
			activity.widthStep--;
		}
		activity.rowText.setText(String.valueOf(activity.widthStep));
	}
}
