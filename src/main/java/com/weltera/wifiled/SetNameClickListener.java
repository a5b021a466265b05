/*
 * Positive button of the rename dialog. A rejected name sets the dialog's private mShowing field
 * to false through reflection. An accepted name builds the rename frame, sends it with retry,
 * copies the current password to the new name's key, and sets mShowing back to true.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.lang.reflect.Field;

class SetNameClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	SetNameClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Renames the module. The new name also inherits the password stored for the current SSID.
	 */
	public void onClick(DialogInterface dialog, int which) {
		String name = activity.newNameEdit.getText().toString();
		// Each char must encode to one byte, so that the (byte) casts below lose nothing, and the
		// name must be non-empty. A rejected name keeps the dialog open and clears the field.
		boolean nameValid = !(name.length() != name.getBytes().length || name.length() == 0);
		if (name.length() != name.getBytes().length || name.length() == 0) {
			try {
				// getSuperclass expects the dialog's class to extend the class that declares
				// mShowing; any other dialog class makes the lookup throw, which is caught and
				// stored in lastError.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				activity.lastError = e.getLocalizedMessage();
				e.printStackTrace();
			}
			// Clearing the field lets the user type a fresh name into the dialog that stays open.
			activity.newNameEdit.setText("");
		}
		if (nameValid) {
			// Frame: 8 header bytes, the name, then a trailing 4. For example, "XB-A" gives 13
			// bytes.
			byte[] data = new byte[9 + name.length()];
			data[0] = -86;
			data[1] = 85;
			data[2] = -86;
			data[3] = 85;
			data[4] = 0;
			data[5] = 0;
			data[6] = -128;
			// The cast keeps the low 8 bits of the length; for example, "XB-A" gives 4.
			data[7] = (byte) name.length();
			for (int i = 0; i < name.length(); i++)
				data[8 + i] = (byte) name.charAt(i);
			data[data.length - 1] = 4;
			activity.sendWithRetry(data);

			// Falls back to "12345678" when nothing is stored for the current SSID.
			String password = activity.settingsPrefs.getString(
					activity.getSsid(), "12345678");
			// The new name becomes a preference key holding the password, so once the module
			// appears under its new SSID, the stored password is found by that name.
			activity.prefsEditor.putString(name, password);
			activity.prefsEditor.commit();
			Toast.makeText(activity, R.string.waitOrRestart, Toast.LENGTH_LONG).show();
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// A rejected click earlier may have left mShowing false; resetting it to true lets
				// the dismiss after this accepted click close the dialog.
				field.set(dialog, true);
			} catch (Exception e) {
				activity.lastError = e.getLocalizedMessage();
				e.printStackTrace();
			}
		}
	}
}
