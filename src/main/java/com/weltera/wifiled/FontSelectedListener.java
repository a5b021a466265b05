/*
 * Font spinner. It looks up the typeface and name for the position through the application object
 * and commits the position at once.
 */
package com.weltera.wifiled;

import android.view.View;
import android.widget.AdapterView;

class FontSelectedListener implements AdapterView.OnItemSelectedListener {

	final MainActivity activity;

	FontSelectedListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * position indexes MyApp's font list, as the saved "font" does.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The application context must be MyApp; otherwise the cast throws ClassCastException.
		MyApp app = (MyApp) activity.getApplicationContext();
		activity.drawView.setFontTypeface(app.getTypeface(position), app.getFontName(position));
		activity.prefsEditor.putInt("font", position);
		activity.prefsEditor.commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
