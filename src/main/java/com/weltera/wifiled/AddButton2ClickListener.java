/*
 * Each click raises heightStep on the setbackground screen by one and shows the new value in
 * columnText.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * One step more of heightStep, shown in lietext.
 */
class AddButton2ClickListener implements View.OnClickListener {

	final setbackground activity;

	AddButton2ClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.heightStep++;
		activity.columnText.setText(String.valueOf(activity.heightStep));
	}
}
