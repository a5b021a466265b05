/*
 * Uses the same selection logic as ModuleItemClickListener but is reached through
 * WifiModuleListClickListener, so the activity is two owner hops away. Choosing the current SSID
 * calls sendUiMessage(5); another SSID becomes lastSsid, a cancelable wait dialog opens and
 * WifiConnectThread starts.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

class ModuleSelectListener implements DialogInterface.OnClickListener {

	final WifiModuleListClickListener owner;
	private final String[] items;

	ModuleSelectListener(WifiModuleListClickListener owner,
			String[] strings) {
		this.owner = owner;
		items = strings;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which indexes items, the same array that the dialog shows.
		if (owner.owner.activity.getSsid().equals(items[which])) {
			owner.owner.activity.sendUiMessage(5);
		} else {
			owner.owner.activity.lastSsid = items[which];
			owner.owner.activity.waitDialog = ProgressDialog.show(owner.owner.activity, "wait",
					owner.owner.activity.getResources().getString(R.string.Connecting) + "...",
					true, true);
			new WifiConnectThread(owner.owner.activity, false).start();
		}
	}

}
