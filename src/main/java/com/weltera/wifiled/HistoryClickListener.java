/*
 * Serves both as the button listener that builds the list dialog and as that dialog's item
 * listener, so one instance handles both clicks.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Offers the last sent messages (stringHistory); the one picked becomes the message.
 */
class HistoryClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final MainActivity activity;

	HistoryClickListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		// The dialog shows a copy of the list, but which is used as an index into the live
		// stringHistory, so the list must not change while the dialog is open.
		String[] items = (String[]) activity.stringHistory.toArray(new String[0]);
		new AlertDialog.Builder(activity).setItems(items, this).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Remembers which history entry was picked.
		activity.historyIndex = which;
		activity.messageEdit.setText((String) activity.stringHistory.get(which));
	}
}
