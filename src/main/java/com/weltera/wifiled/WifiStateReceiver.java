/*
 * Tracks Wi-Fi connection broadcasts and keeps selectButton, ProtocolConfig.ssid and the
 * activity's SSID fields in step. On a Wi-Fi connect it shows the SSID on the button and clears
 * sendInProgress. For an XB- network that is not a mismatched join target, it reads the card once
 * per SSID and on success posts message 1 to messageHandler. On disconnect it clears the SSID
 * state and resets the button.
 */
package com.weltera.wifiled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

class WifiStateReceiver extends BroadcastReceiver {

	final MainActivity activity;

	WifiStateReceiver(MainActivity act) {
		this.activity = act;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// The type name must be exactly WIFI, so a connected network of any other type is
			// ignored.
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED
					&& networkInfo.getTypeName().equals("WIFI")) {
				// the broadcast no longer carries wifiInfo from API 28 on
				WifiInfo wifiInfo = Build.VERSION.SDK_INT >= 28 ? activity.wifiHelper
						.getWifiManager().getConnectionInfo()
						: (WifiInfo) intent
								.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				if (wifiInfo != null && wifiInfo.getSSID() != null) {
					// SSIDs arrive wrapped in double quotes, which are stripped before any
					// comparison.
					String ssid = wifiInfo.getSSID().replace("\"", "");
					// WifiInfo reports this placeholder when the name can't be read, so it is
					// treated like having no network.
					if (ssid.equals("<unknown ssid>")) {
						activity.selectButton.setText(activity.getResources().getString(
								R.string.select));
						ProtocolConfig.ssid = "";
					} else {
						// contains is used rather than startsWith, so XB- anywhere in the name
						// counts here.
						if (ssid.contains("XB-")) {
							activity.selectButton.setText(ssid);
						} else {
							activity.selectButton.setText(activity.getResources().getString(
									R.string.select) + "\r\n" + ssid);
						}
						activity.sendInProgress = false;
						ProtocolConfig.ssid = ssid;
						// For example, if lastSsid is XB-A but the phone joined XB-B, lastSsid is
						// cleared and no card read starts.
						if (activity.lastSsid.length() > 0
								&& !ssid.equals(activity.lastSsid)) {
							activity.lastSsid = "";
						} else {
							if (ssid.contains("XB-")) {
		                        activity.wifiDialogShown = true;
								// lastReadSsid keeps repeated broadcasts for the same SSID from
								// re-reading the card. The 500 ms sleep runs on the receiver's
								// thread.
								if (!ssid.equals(activity.lastReadSsid)) {
									try {
										Thread.sleep(500L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (activity.readCardInfo())
										activity.messageHandler
												.sendMessage(activity.messageHandler.obtainMessage(1));
								}
							} else if (activity.wifiDialogShown) {
		                        // This toast shows only when the new network is not XB- and an XB-
		                        // network was joined earlier, which sets wifiDialogShown.
		                        Toast.makeText(activity, "WiFi被切换\r\n请重新连接或关闭手机WiFi助理及其他自动上网的app", Toast.LENGTH_LONG).show();
							}
						}
						// lastSsid is cleared whichever branch ran, and lastReadSsid records this
						// SSID so the next broadcast for it skips the read.
						activity.lastSsid = "";
						activity.lastReadSsid = ssid;
					}
				}
			} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
				// Clearing lastReadSsid on disconnect lets a later reconnect to the same module
				// read the card again.
				ProtocolConfig.ssid = "";
				activity.lastReadSsid = "";
				activity.selectButton.setText(activity.getResources().getString(R.string.select));
			}
		}
	}
}
