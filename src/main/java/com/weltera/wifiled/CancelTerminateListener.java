/*
 * Negative button of the leave-while-downloading dialog; it only closes the dialog and leaves
 * pendingDownloads untouched.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/**
 * Stays on the font list; the downloads go on.
 */
class CancelTerminateListener implements DialogInterface.OnClickListener {

	final FontActivity activity;

	CancelTerminateListener(FontActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
