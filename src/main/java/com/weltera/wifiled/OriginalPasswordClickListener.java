package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

/** Password prompt: connect to the chosen module again with the default password "12345678". */
class OriginalPasswordClickListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;

	OriginalPasswordClickListener(ConnectionStateHandler handler) {
		this.owner = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.activity.waitDialog = ProgressDialog.show(owner.activity, "wait",
				(new StringBuilder(owner.activity.getResources().getString(
						R.string.Connecting))).append("...").toString(),
				true, true);
		new WifiConnectThread(owner.activity, true).start();
	}
}
