/*
 * Turns a download result, given as msg.what, into UI feedback, then closes importDialog if it is
 * showing, whatever the code. On code 0, msg.obj holds a Boolean that chooses between opening
 * FontActivity with the font index list and a plain completion toast. Code -2 reports no network,
 * -1 a failed download, 1 a bad URL and 2 a file that already exists.
 */
package com.weltera.wifiled;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

class DownloadResultHandler extends Handler {

	final MainActivity activity;

	DownloadResultHandler(MainActivity act) {
		this.activity = act;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// Unboxing here means msg.obj must be a non-null Boolean for code 0, or a
			// NullPointerException is thrown.
			boolean showbox = (Boolean) msg.obj;
			if (showbox) {
				// loadFontIndex runs before the extra is filled, so FontActivity receives
				// fontIndexList as that call leaves it.
				activity.loadFontIndex();
				Intent fontlistintent = new Intent(activity,
						FontActivity.class);
				fontlistintent.putExtra("Font", activity.fontIndexList);
				activity.startActivity(fontlistintent);
			} else {
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.Download_Complete),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case -2:
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT)
					.show();
			break;

		case -1:
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(R.string.Download_failed),
					Toast.LENGTH_SHORT).show();
			break;

		case 1:
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.URL_error), Toast.LENGTH_SHORT)
					.show();
			break;

		case 2:
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(R.string.File_exists),
					Toast.LENGTH_SHORT).show();
			break;
		}
		if (activity.importDialog != null && activity.importDialog.isShowing())
			activity.importDialog.dismiss();
	}
}
