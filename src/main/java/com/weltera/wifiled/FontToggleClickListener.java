/*
 * Toggles bold text. It flips activity.fontBold, sets the button image to match (b2 for bold, b1
 * for regular), passes the flag to drawView and redraws it.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

class FontToggleClickListener implements View.OnClickListener {

	final MainActivity activity;

	FontToggleClickListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		activity.fontBold = !activity.fontBold;
		if (activity.fontBold)
			activity.fontButton.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.button_font_b2));
		else
			activity.fontButton.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.button_font_b1));
		activity.drawView.setFontBold(activity.fontBold);
		activity.drawView.invalidate();
	}
}
