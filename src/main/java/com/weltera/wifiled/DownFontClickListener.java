/*
 * Button that starts fetching the font index through FontDownloader, reporting to the activity's
 * fontDownloadListener. It also shows a new progress dialog kept in importDialog.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.view.View;

import download.FontDownloader;

class DownFontClickListener implements View.OnClickListener {

	final MainActivity activity;

	DownFontClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Fetches the font index from the font server, as the menu item Add_Fonts does.
	 */
	public void onClick(View v) {
		FontDownloader.download("fontsIndex.ttf", activity.fontDownloadListener, true);
		// Each click replaces the earlier importDialog reference with a new dialog.
		activity.importDialog = new ProgressDialog(activity);
		activity.importDialog.show();
	}
}
