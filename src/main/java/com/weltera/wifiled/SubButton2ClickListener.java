/*
 * Decrement button of setbackground. The text view is refreshed even when the value is already 0,
 * so it always shows the current heightStep.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * One step less of heightStep, not below 0, shown in lietext.
 */
class SubButton2ClickListener implements View.OnClickListener {

	final setbackground activity;

	SubButton2ClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.heightStep > 0) {
			activity.heightStep--;
		}
		activity.columnText.setText(String.valueOf(activity.heightStep));
	}
}
