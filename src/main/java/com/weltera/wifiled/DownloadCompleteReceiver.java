/*
 * Receiver for finished downloads. It ignores ids the font list did not start, reads the final
 * status through the shared downloadManager and reports the row's result to FontListAdapter.
 */
package com.weltera.wifiled;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.fontlist.FontListAdapter;

/**
 * A DownloadManager download of the font list ended: the row it was started from (downloadPositions)
 * gets 0 when it succeeded, -1 otherwise, and it is no longer pending.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {

	final FontActivity activity;

	DownloadCompleteReceiver(FontActivity act) {
		this.activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1; the value is boxed to Long so it matches the Long keys in the
		// lookups below.
		Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// downloadPositions may not be set yet; ids without a row are left alone.
		if (FontActivity.downloadPositions == null || !FontActivity.downloadPositions.containsKey(id)) {
			return;
		}
		// Removed before the status check, so a second broadcast for the same id finds no key and
		// is ignored.
		int position = (Integer) FontActivity.downloadPositions.remove(id);
		FontActivity.pendingDownloads.remove(id);
		boolean ok = false;
		Cursor cursor = FontActivity.downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor != null) {
			// An empty cursor, for example for a download already removed, leaves ok false, and
			// the row gets -1.
			if (cursor.moveToFirst()) {
				ok = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
						== DownloadManager.STATUS_SUCCESSFUL;
			}
			cursor.close();
		}
		// 0 reports success and -1 failure for the row at position.
		FontListAdapter.sendMessage(ok ? 0 : -1, position);
	}
}
