/*
 * Button that opens the frequency dialog only when checkWifiReady returns true; otherwise the
 * click does nothing here.
 */
package com.weltera.wifiled;

import android.view.View;

class FrequencyClickListener implements View.OnClickListener {

	final MainActivity activity;

	FrequencyClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Opens the frequency dialog when a card is connected, as the menu item does.
	 */
	public void onClick(View v) {
		if (activity.checkWifiReady()) {
			activity.showFrequencyDialog();
		}
	}
}
