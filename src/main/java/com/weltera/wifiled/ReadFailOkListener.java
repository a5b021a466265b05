/*
 * Handler owned by ConnectionStateHandler for the read-failure message. It dismisses the dialog
 * and starts no further read or retry.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/** Closes the "read config failed" message. */
class ReadFailOkListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;

	ReadFailOkListener(ConnectionStateHandler handler) {
		this.owner = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
