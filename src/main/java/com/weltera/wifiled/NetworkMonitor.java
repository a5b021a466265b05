/*
 * Broadcast receiver for connectivity-change intents, registered against the activity. Each
 * broadcast is forwarded to the NetworkListener given to setListener; broadcasts that arrive
 * before a listener is set are dropped.
 */
package com.weltera.wifiled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the phone's connectivity while the main screen is shown (start in onResume, stop in
 * onPause) and tells its listener of every change.
 */
class NetworkMonitor extends BroadcastReceiver {

	final MainActivity activity;
	private NetworkListener listener;

	NetworkMonitor(MainActivity act) {
		this.activity = act;
	}

	void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	void start() {
		activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	void stop() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// every stop must follow a start.
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null)
			listener.onNetworkChanged();
	}
}
