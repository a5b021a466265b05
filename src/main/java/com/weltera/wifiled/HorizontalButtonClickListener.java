/*
 * Cycles the horizontal button's text through setbackground.horizontalLabels; the button text
 * itself is the only state.
 */
package com.weltera.wifiled;

import android.view.View;

import java.util.Arrays;

/**
 * Shows the next of horizontalLabels (left, centre, right) on the horizontal button.
 */
class HorizontalButtonClickListener implements View.OnClickListener {

	final setbackground activity;

	HorizontalButtonClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The label shown is the current choice; any other text (the layout's) starts at the first.
		String[] labels = setbackground.horizontalLabels;
		int index = Arrays.asList(labels).indexOf(activity.horizontalButton.getText().toString());
		// For unknown text indexOf gives -1, and (-1 + 1) % 3 is 0; from the last label, (2 + 1) %
		// 3 wraps back to 0.
		activity.horizontalButton.setText(labels[(index + 1) % labels.length]);
	}
}
