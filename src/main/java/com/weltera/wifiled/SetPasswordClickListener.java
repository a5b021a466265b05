/*
 * Sets a new password on the connected module from two entry fields. A mismatch or a short entry
 * clears both fields and sets the dialog's inherited mShowing flag to false by reflection, so the
 * dismiss after the click does nothing. A good entry is saved in preferences under the SSID,
 * framed and sent with sendWithRetry, and then the network is removed and reconnected.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.lang.reflect.Field;

class SetPasswordClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	SetPasswordClickListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		String ssid = activity.getSsid();
		String pwOne = activity.newPasswordEdit.getText().toString();
		String pwTwo = activity.confirmPasswordEdit.getText().toString();
		// The length rule is checked on the first field only; the equality check covers the
		// second.
		boolean validation = pwOne.equals(pwTwo);
		if (pwOne.length() < 8) {
			Toast.makeText(activity, R.string.pwdlengthwrong, Toast.LENGTH_SHORT).show();
			validation = false;
		}
		if (!validation) {
			activity.newPasswordEdit.setText("");
			activity.confirmPasswordEdit.setText("");
			// keep the dialog open so the user can retry
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				activity.lastError = e.getLocalizedMessage();
				e.printStackTrace();
			}
		} else {
			String password = activity.newPasswordEdit.getText().toString();
			activity.prefsEditor.putString(ssid, password);
			activity.prefsEditor.commit();
			// The payload length is max(8, password length), and the frame is 8 header bytes, then
			// the payload, then one end byte. So a 5-character password gives 8+8+1 = 17 bytes and
			// a 10-character one gives 8+10+1 = 19.
			int pwbytes = 8;
			if (password.length() >= 8)
				pwbytes = password.length();
			byte[] data = new byte[8 + pwbytes + 1];
			// Bytes 0 to 6 are a fixed header, and byte 7 holds the payload length.
			data[0] = -86;
			data[1] = 85;
			data[2] = -86;
			data[3] = 85;
			data[4] = 0;
			data[5] = 0;
			data[6] = 119;
			if (password.length() < 8) {
				data[7] = 8;
				// Each char is cast straight to a byte, which keeps only its low 8 bits.
				for (int i = 0; i < password.length(); i++)
					data[8 + i] = (byte) password.charAt(i);

				// pad short passwords with '~' up to 8 bytes
				for (int i = 0; i < 8 - password.length(); i++)
					data[8 + password.length() + i] = 126;

			} else {
				data[7] = (byte) password.length();
				for (int i = 0; i < password.length(); i++)
					data[8 + i] = (byte) password.charAt(i);
			}
			// The last byte closes the frame with the value 4.
			data[data.length - 1] = 4;
			activity.sendWithRetry(data);
			activity.wifiHelper.removeNetwork(ssid);
			activity.wifiHelper.reconnect();
			Toast.makeText(activity, R.string.waitOrRestart, Toast.LENGTH_LONG).show();
			// Setting mShowing back to true lets the dialog close normally after this click.
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e) {
				activity.lastError = e.getLocalizedMessage();
				e.printStackTrace();
			}
		}
	}
}
