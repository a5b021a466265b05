/*
 * Reports the outcome of a send or card operation, given as msg.what, after it dismisses
 * sendDialog and re-enables sendButton. Error codes 1, 3 and 70 append activity.lastError to a
 * localized heading. After every code, ledSocket is closed if it is still open, and a failure
 * while closing is stored in lastError.
 */
package com.weltera.wifiled;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.io.IOException;

class DeviceStatusHandler extends Handler {

	final MainActivity activity;

	DeviceStatusHandler(MainActivity act) {
		this.activity = act;
	}

	public void handleMessage(Message msg) {
		activity.sendDialog.dismiss();
		activity.sendButton.setEnabled(true);
		switch (msg.what) {

		case 1:
			activity.showToast(activity.getResources().getString(R.string.card_exception) + "\r\n"
					+ activity.lastError);
			activity.drawView.invalidate();
			break;

		case 2:
			activity.showToastRes(R.string.send_ok);
			activity.drawView.invalidate();
			break;

		case 3:
			activity.showToast(activity.getResources().getString(R.string.wifi_exception) + "\r\n"
					+ activity.lastError);
			break;
			
		case 4:
			Toast.makeText(activity, R.string.File_not_found, Toast.LENGTH_SHORT).show();
			break;
			
		// Code 5 waits 500 ms on the handler's thread, re-reads the card, and checks the config
		// only when that read succeeds.
		case 5:
			activity.sleepQuietly(500L);
			if (activity.readCardInfo())
				activity.checkConfigChanged();
			break;
			
		case 70:
			activity.showToast(activity.getResources().getString(R.string.m_connectfailed) + "\r\n"
					+ activity.lastError);
			activity.drawView.invalidate();
			break;
		}
		try {
			if (activity.ledSocket != null && !activity.ledSocket.isClosed())
				activity.ledSocket.close();
		} catch (IOException e) {
			activity.lastError = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}
}
