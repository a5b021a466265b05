/*
 * Dialog button handler owned by ConnectionStateHandler. It stores the fixed password, shows a
 * cancelable indeterminate progress dialog, and starts a WifiConnectThread whose run is wrapped so
 * lastSsid is cleared only after the parent run returns.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

/**
 * Password prompt: the card's password is the original "12345678". It is saved for the current
 * card, as PasswordInputConfirmListener saves a typed one, and the connection to that card is
 * retried with it.
 */
class OriginalPasswordClickListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;

	OriginalPasswordClickListener(ConnectionStateHandler handler) {
		this.owner = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		MainActivity activity = owner.activity;
		activity.prefsEditor.putString(activity.getSsid(), "12345678");
		// commit writes synchronously, so the password is stored before the connect thread starts.
		activity.prefsEditor.commit();
		activity.waitDialog = ProgressDialog.show(activity, "wait",
				activity.getResources().getString(R.string.Connecting) + "...",
				true, true);
		// the thread joins lastSsid, the current card; cleared once the retry is over, so that a
		// card joined next is read
		activity.lastSsid = activity.getSsid();
		new WifiConnectThread(activity, true) {
			public void run() {
				// super.run() carries out the whole connect attempt on this thread before lastSsid
				// is reset.
				super.run();
				activity.lastSsid = "";
			}
		}.start();
	}
}
