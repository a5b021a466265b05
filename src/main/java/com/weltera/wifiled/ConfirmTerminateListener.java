/*
 * Positive button of the leave-while-downloading dialog, working on FontActivity's static download
 * state.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/**
 * Leaving the font list while downloads are pending: they are removed from the DownloadManager and
 * the screen closes.
 */
class ConfirmTerminateListener implements DialogInterface.OnClickListener {

	final FontActivity activity;

	ConfirmTerminateListener(FontActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Each id is cast back to Long, so pendingDownloads must hold only Long values; the set is
		// emptied once every id has been removed from the DownloadManager.
		for (Object id : FontActivity.pendingDownloads) {
			FontActivity.downloadManager.remove((Long) id);
		}
		FontActivity.pendingDownloads.clear();
		activity.finish();
	}
}
