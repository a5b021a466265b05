/*
 * Confirms the password typed into the prompt that ConnectionStateHandler raises for message 2. A
 * password under 8 characters gets a toast and message 2 is sent to messageHandler again. A valid
 * one is saved in preferences under the current SSID, then either passed to sendText or used to
 * rejoin the network.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

class PasswordInputConfirmListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;
	private final LinearLayout layout;

	PasswordInputConfirmListener(ConnectionStateHandler handler, LinearLayout ll) {
		this.owner = handler;
		this.layout = ll;
	}

	public void onClick(DialogInterface dialog, int which) {
		EditText input = (EditText) layout.findViewById(R.id.inputpassword);
		// defaultPassword is set before the length check, so a rejected entry still replaces it.
		owner.activity.defaultPassword = input.getText().toString();
		if (owner.activity.defaultPassword.length() < 8) {
			Toast.makeText(owner.activity, R.string.pwdlengthwrong, Toast.LENGTH_SHORT).show();
			// ask for the password again
			owner.activity.messageHandler.sendMessage(owner.activity.messageHandler.obtainMessage(2));
		} else {
			owner.activity.prefsEditor.putString(owner.activity.getSsid(),
					owner.activity.defaultPassword);
			owner.activity.prefsEditor.commit();
			String ssid = owner.activity.wifiHelper.getConnectionInfo().getSSID();
			// When the connected SSID contains '@', the password goes to sendText; otherwise a
			// fresh join is started.
			if (ssid.contains("@"))
				owner.activity.sendText(owner.activity.defaultPassword);
			else {
				owner.activity.waitDialog = ProgressDialog.show(owner.activity, "wait",
						owner.activity.getResources().getString(R.string.Connecting) + "...",
						true, true);
				// the thread joins lastSsid with the password saved under it: the current card;
				// cleared once the retry is over, so that a card joined next is read
				owner.activity.lastSsid = owner.activity.getSsid();
				new WifiConnectThread(owner.activity, false) {
					public void run() {
						super.run();
						// This runs on the new thread after super.run() returns.
						activity.lastSsid = "";
					}
				}.start();
			}
		}
	}

}
