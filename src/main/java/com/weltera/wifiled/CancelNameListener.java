/*
 * Negative button of the Wi-Fi name dialog, able to close it even after the positive button has
 * kept it open.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class CancelNameListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	CancelNameListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Closes the dialog. After a rejected entry SetNameClickListener has cleared the
	 * dialog's mShowing to keep it
	 * open, and dismiss() does nothing while it is false, so it is set back first.
	 */
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The field is looked up on the direct superclass of the dialog's class. If the lookup
			// or the set fails, the message goes to lastError and dismiss is still called.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			activity.lastError = e.getLocalizedMessage();
			e.printStackTrace();
		}
		dialog.dismiss();
	}
}
