/*
 * Turns connection results, keyed by msg.what, into UI steps on the handler's thread. Every
 * message first dismisses waitDialog and re-enables sendButton, so any result ends the wait that a
 * connect attempt showed. Codes 1 and 4 lead to checkConfigChanged, 2 asks for a password, 3
 * reports a failed config read, 5 and 6 show toasts, and 80 offers setup or going back.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

class ConnectionStateHandler extends Handler {

	final MainActivity activity;

	ConnectionStateHandler(MainActivity act) {
		this.activity = act;
	}

	public void handleMessage(Message msg) {

		activity.waitDialog.dismiss();
		activity.sendButton.setEnabled(true);
		
		// Codes not listed here do nothing beyond the dismiss and re-enable above.
		switch (msg.what) {

		case 1:
			// An empty lastSsid leaves ProtocolConfig.ssid as it is; otherwise the SSID that the
			// join aimed at becomes the protocol's SSID.
			if (activity.lastSsid.length() > 0) {
				ProtocolConfig.ssid = activity.lastSsid;
			}
			activity.checkConfigChanged();
			break;

		case 2:
			LayoutInflater factory = activity.getLayoutInflater();
			LinearLayout layout = (LinearLayout) factory.inflate(
					R.layout.inputpassword, null);
			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			// The positive button takes the typed password through PasswordInputConfirmListener,
			// and the negative one goes to OriginalPasswordClickListener.
			ab.setTitle(R.string.Input_password)
					.setView(layout)
					.setPositiveButton(
							R.string.Determine,
							new PasswordInputConfirmListener(this, layout))
					.setNegativeButton(R.string.Original_password,
							new OriginalPasswordClickListener(this));
			AlertDialog ad = ab.create();
			ad.show();
			break;

		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.Read_config_fail).setPositiveButton(
					R.string.OK, new ReadFailOkListener(this)).show();
			break;

		case 4:
			activity.showToastRes(R.string.Read_config_successfully);
			activity.checkConfigChanged();
			break;

		case 5:
			activity.showToastRes(R.string.Connecting);
			break;

		case 6:
			Toast.makeText(activity, R.string.Connected, Toast.LENGTH_LONG).show();
			break;

		case 80:
            builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.select).setMessage(R.string.connectWrong)
                    .setPositiveButton(R.string.setup, new SetupClickListener(this))
                    .setNegativeButton(R.string.goBack, new GoBackClickListener(this))
                    .create().show();
            break;

		}

	}
}
