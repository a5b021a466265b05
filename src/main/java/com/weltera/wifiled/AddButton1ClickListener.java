/*
 * Each click raises widthStep on the setbackground screen by one and shows the new value in
 * rowText.
 */
package com.weltera.wifiled;

import android.view.View;

/**
 * One step more of widthStep, shown in hangtext.
 */
class AddButton1ClickListener implements View.OnClickListener {

	final setbackground activity;

	AddButton1ClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.widthStep++;
		activity.rowText.setText(String.valueOf(activity.widthStep));
	}
}
