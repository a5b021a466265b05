/*
 * Handles a tap in the module list that WifiScanClickListener builds. Picking the SSID that is
 * already joined only calls sendUiMessage(5); any other pick is stored as lastSsid, a cancelable
 * wait dialog is shown, and WifiConnectThread starts the join.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

class ModuleItemClickListener implements DialogInterface.OnClickListener {

	final WifiScanClickListener owner;
	private final String[] items;

	ModuleItemClickListener(WifiScanClickListener act, String[] items) {
		this.owner = act;
		this.items = items;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (owner.activity.getSsid().equals(items[which])) {
			owner.activity.sendUiMessage(5);
		} else {
			owner.activity.lastSsid = items[which];
			owner.activity.waitDialog = ProgressDialog.show(owner.activity, "wait",
					owner.activity.getResources().getString(R.string.Connecting) + "...",
					true, true);
			new WifiConnectThread(owner.activity, false).start();
		}
	}

}
