/*
 * Cycles the vertical-alignment label on setbackground's button; the button text itself is the
 * stored choice, read back and replaced on every click.
 */
package com.weltera.wifiled;

import android.view.View;

import java.util.Arrays;

/**
 * Shows the next of verticalLabels (top, centre, bottom) on the vertical button.
 */
class VerticalButtonClickListener implements View.OnClickListener {

	final setbackground activity;

	VerticalButtonClickListener(setbackground activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The label shown is the current choice; any other text (the layout's) starts at the first.
		String[] labels = setbackground.verticalLabels;
		int index = Arrays.asList(labels).indexOf(activity.verticalButton.getText().toString());
		// indexOf gives -1 for unknown text, and (-1 + 1) % length is 0, so the first label is
		// chosen; after the last label the modulo also wraps to 0.
		activity.verticalButton.setText(labels[(index + 1) % labels.length]);
	}
}
