/*
 * Short-lived service: each start reads the saved name and looks it up among the phone's
 * configured Wi-Fi networks by quoted SSID. It enables and reconnects to the first match, then
 * stops itself. It returns no binder, so it can only be started.
 */
package com.weltera.wifiled;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.List;

/**
 * Started when the main screen closes: rejoins the user's own network ("userSSID", saved by
 * MainActivity.onDestroy) if the phone has it saved, then stops.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Quotes are stripped here and added back in the comparison, because configured SSIDs are
		// held in quotes.
		String ssid = getSharedPreferences("WelteRa", MODE_PRIVATE).getString("userSSID", "").replace("\"", "");
		WifiManager wifiManager = new WifiHelper(this).getWifiManager();
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (networks != null) {
			for (WifiConfiguration config : networks) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					wifiManager.enableNetwork(config.networkId, true);
					wifiManager.reconnect();
					break;
				}
			}
		}
		stopSelf();
		// START_NOT_STICKY: the system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}
}
