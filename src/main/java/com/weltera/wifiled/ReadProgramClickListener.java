/*
 * Asks for confirmation before reading the program. The confirm button hands off to
 * ReadProgramConfirmListener, and Cancel has no listener, so it only closes the dialog.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

class ReadProgramClickListener implements DialogInterface.OnClickListener {

	final WifiScanClickListener owner;

	ReadProgramClickListener(WifiScanClickListener act) {
		this.owner = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder ab = new AlertDialog.Builder(owner.activity);
		ab.setTitle(R.string.confirmReadProgram).setPositiveButton(
				R.string.Determine, new ReadProgramConfirmListener(this))
				.setNegativeButton(R.string.Cancel, null);
		AlertDialog ad = ab.create();
		ad.show();
	}

}
