/*
 * Dialog handler owned by WifiScanClickListener. readCardInfo runs synchronously within the click,
 * and messageHandler's cases for 4 and 3 must stay in step with this mapping.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/**
 * Reads the connected card's settings again: code 4 (read) or 3 (read failed) to messageHandler.
 */
class ReadbackClickListener implements DialogInterface.OnClickListener {

	final WifiScanClickListener owner;

	ReadbackClickListener(WifiScanClickListener act) {
		this.owner = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		MainActivity activity = owner.activity;
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(activity.readCardInfo() ? 4 : 3));
	}

}
