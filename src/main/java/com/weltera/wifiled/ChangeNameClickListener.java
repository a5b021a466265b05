/*
 * Button that opens the Wi-Fi name dialog only when checkWifiReady returns true; otherwise the
 * click does nothing here.
 */
package com.weltera.wifiled;

import android.view.View;

class ChangeNameClickListener implements View.OnClickListener {

	final MainActivity activity;

	ChangeNameClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Opens the Wi-Fi name dialog when a card is connected, as the menu item does.
	 */
	public void onClick(View v) {
		if (activity.checkWifiReady()) {
			activity.showChangeNameDialog();
		}
	}
}
