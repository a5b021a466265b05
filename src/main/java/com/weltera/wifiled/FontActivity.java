/*
 * Shows the font download list and owns the download bookkeeping shared with FontListAdapter
 * through static fields. onCreate gets the DownloadManager and registers the completion receiver
 * before building the adapter. initReceivers then creates the shared collections and registers the
 * connectivity receiver. While any request is pending, the back key asks before leaving, and
 * onDestroy removes every pending request from DownloadManager and unregisters both receivers.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import app.fontlist.FontListAdapter;

import com.xb2jianyi.wifiled.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontActivity extends Activity {

	ListView fontList = null;
	Button button = null;
	ArrayList fonts = null;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	Vibrator vibrator;
	public static HashMap downloadIds = null;
	NetworkStateReceiver connectivityReceiver = null;
	public static DownloadManager downloadManager;
	DownloadCompleteReceiver downloadReceiver;
	/**
	 * Request ids enqueued by FontListAdapter.downloadFont that are still held here; a non-empty
	 * list makes the back key show the terminate dialog.
	 */
	public static List pendingDownloads = null;
	/**
	 * Maps a request id to the list position it was started from.
	 */
	public static Map downloadPositions = null;

	private void initReceivers() {
		// This is the same fontstate preferences file that the adapter and DownloadHandler write.
		prefs = getSharedPreferences("fontstate", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		downloadIds = new HashMap();
		pendingDownloads = new ArrayList();
		downloadPositions = new HashMap();
		connectivityReceiver = new NetworkStateReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

	}

	final void showMessage(String msg) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getResources().getString(R.string.Network_connect));
		ab.setMessage(msg);
		ab.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontlist);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Set before the adapter is built, since the adapter's init copies this static field.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadReceiver = new DownloadCompleteReceiver(this);
		registerReceiver(downloadReceiver, filter);

		fontList = (ListView) findViewById(R.id.fontlist);

		// The Font extra must be present, because the adapter calls size() on it without a null
		// check.
		fonts = (ArrayList) getIntent().getSerializableExtra("Font");

		FontListAdapter listAdapter = new FontListAdapter(
				getApplicationContext(), fonts, R.layout.fonts_button);

		fontList.setAdapter(listAdapter);

		initReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (connectivityReceiver != null) {
			this.unregisterReceiver(connectivityReceiver);
		}

		// Each pending request is removed from DownloadManager, which cancels it, and then the
		// list is cleared.
		if (pendingDownloads != null) {
			for (int i = 0; i < pendingDownloads.size(); i++) {
				Long id = (Long) pendingDownloads.get(i);
				downloadManager.remove(id);
			}
			pendingDownloads.clear();
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					FontActivity.this);
			dialog.setMessage(
					getResources().getString(R.string.Terminate_Downloads))
					.setPositiveButton(
							getResources().getString(R.string.Determine),
							new ConfirmTerminateListener(this))
					.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new CancelTerminateListener(this));
			AlertDialog alertDialog = dialog.create();

			// With nothing pending, the back key behaves normally; the dialog is built above but
			// shown only in the last branch.
			if (pendingDownloads == null) {
				return super.onKeyDown(keyCode, event);
			} else if (pendingDownloads.isEmpty()) {
				return super.onKeyDown(keyCode, event);
			} else {
				alertDialog.show();
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);

	}

}
