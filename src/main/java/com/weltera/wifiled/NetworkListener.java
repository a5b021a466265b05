/*
 * Callback target of NetworkMonitor: on each connectivity change it reads the activity's current
 * SSID and asks the activity to refresh its stored Wi-Fi info when the SSID qualifies.
 */
package com.weltera.wifiled;

class NetworkListener {

	final MainActivity activity;

	NetworkListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * When the phone joins a network of the user's own (not an "XB-" card), it becomes the one
	 * MyService rejoins after the app closes. Card networks and no network leave it unchanged.
	 */
	void onNetworkChanged() {
		String ssid = activity.getSsid();
		if (ssid.length() > 0 && !ssid.startsWith("XB-"))
			activity.refreshWifiInfo();
	}
}
