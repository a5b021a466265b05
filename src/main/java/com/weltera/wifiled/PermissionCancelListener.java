/*
 * Cancel handler of the permission dialog: it only dismisses the dialog and leaves the permissions
 * as they are.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	PermissionCancelListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
