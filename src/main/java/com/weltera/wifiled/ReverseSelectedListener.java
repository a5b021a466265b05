/*
 * Spinner callback on the main screen that maps the position to drawView's encodeText flag and to
 * the saved FontRevrseFlag preference.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class ReverseSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	ReverseSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Position 1 reverses the text. DrawView converts when the text is stored, so the message is
	 * set again.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// encodeText must be set before setText below, since the conversion happens when the text
		// is stored.
		activity.drawView.encodeText = position == 1;
		activity.prefsEditor.putBoolean("FontRevrseFlag", position == 1);
		activity.prefsEditor.commit();
		activity.drawView.setText(activity.messageEdit.getText().toString());
		activity.drawView.invalidate();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
