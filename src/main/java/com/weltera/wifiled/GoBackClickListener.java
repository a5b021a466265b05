/*
 * Button of the connection-failure dialog built by ConnectionStateHandler; it only dismisses the
 * dialog.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/** The connect to the module failed: back to the main screen. */
class GoBackClickListener implements DialogInterface.OnClickListener {

	final ConnectionStateHandler owner;

	GoBackClickListener(ConnectionStateHandler handler) {
		this.owner = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
