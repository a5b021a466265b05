/*
 * Text watcher on the message field: only the after-change callback acts, handing the whole
 * current text to the activity's drawView and asking for a redraw.
 */
package com.weltera.wifiled;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The preview follows the message as it is typed.
 */
class MessageTextWatcher implements TextWatcher {

	final MainActivity activity;

	MessageTextWatcher(MainActivity act) {
		this.activity = act;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// The full text is passed each time, not the changed range, so drawView always gets the
		// complete message.
		activity.drawView.setText(s.toString());
		activity.drawView.invalidate();
	}
}
