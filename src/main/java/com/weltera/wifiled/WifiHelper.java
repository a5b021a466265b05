/*
 * Wraps the platform WifiManager for the app's screens: switching Wi-Fi on, reading the current
 * connection, scanning and joining a WPA network. connect first calls removeNetwork so an old
 * saved password can't be reused, then adds, enables and reconnects. Every method calls straight
 * through to the one WifiManager held; the helper keeps no other state.
 */
package com.weltera.wifiled;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as the screens use it. SSIDs are passed without quotes; the platform's
 * configured networks carry them quoted ("\"XB-01\"").
 */
class WifiHelper {

	/**
	 * Taken from the application context, so the helper holds no reference to the activity that
	 * created it.
	 */
	private final WifiManager wifiManager;

	WifiHelper(Context context) {
		this.wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** Switches Wi-Fi on; false when the platform refused (Wi-Fi permission withheld). */
	boolean openWifi() {
		if (wifiManager.isWifiEnabled())
			return true;
		return wifiManager.setWifiEnabled(true);
	}

	void init() {
		// The result of openWifi is dropped; callers that need to know whether Wi-Fi came on call
		// openWifi itself.
		openWifi();
	}

	WifiManager getWifiManager() {
		return wifiManager;
	}

	WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Same call as getConnectionInfo.
	 */
	WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	boolean startScan() {
		return wifiManager.startScan();
	}

	List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	/** Joins the WPA network ssid with password pw, replacing any saved entry for it. */
	boolean connect(String ssid, String pw) {
		// Removing first makes the new config the only saved entry for this SSID, so the given
		// password is the one used.
		removeNetwork(ssid);
		WifiConfiguration config = new WifiConfiguration();
		// Both values are wrapped in quotes, as the platform expects: ssid XB-01 is stored as
		// "XB-01".
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + pw + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns -1 when the platform rejects the config; nothing is enabled then.
		if (networkId == -1)
			return false;
		// true also asks the platform to connect to this network; the result of reconnect is not
		// used, only enableNetwork's.
		boolean enabled = wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();
		return enabled;
	}

	/** Forgets the saved network ssid, so the next connect uses a new password. */
	void removeNetwork(String ssid) {
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null (for example with Wi-Fi off); then there is
		// nothing to remove.
		if (networks == null)
			return;
		for (WifiConfiguration config : networks) {
			// Compares against the quoted form; every saved entry with that SSID is removed, not
			// only the first.
			if (("\"" + ssid + "\"").equals(config.SSID))
				wifiManager.removeNetwork(config.networkId);
		}
	}

	boolean reconnect() {
		return wifiManager.reconnect();
	}

	/**
	 * MainActivity.onDestroy, when there is no network of the user's to rejoin. The helper holds
	 * only the WifiManager handle (no lock, receiver or callback), which needs no freeing: nothing
	 * to do, and the phone's connection is left as it is.
	 */
	void release() {
	}
}
