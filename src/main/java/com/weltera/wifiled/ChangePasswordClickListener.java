/*
 * Button that opens the Wi-Fi password dialog only when checkWifiReady returns true; otherwise the
 * click does nothing here.
 */
package com.weltera.wifiled;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {

	final MainActivity activity;

	ChangePasswordClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Opens the Wi-Fi password dialog when a card is connected, as the menu item does.
	 */
	public void onClick(View v) {
		if (activity.checkWifiReady()) {
			activity.showChangePasswordDialog();
		}
	}
}
