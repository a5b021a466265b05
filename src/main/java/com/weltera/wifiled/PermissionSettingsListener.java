/*
 * Dialog button handler that picks a permission screen by the device's manufacturer string,
 * compared case-insensitively. Three makers get dedicated activity methods; every other device
 * gets the activity's app-details intent.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.os.Build;

/** Opens the screen where this phone's maker lets the user grant the app's permissions. */
class PermissionSettingsListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	PermissionSettingsListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		String maker = Build.MANUFACTURER;
		if ("Xiaomi".equalsIgnoreCase(maker)) {
			activity.openMiuiPermissions();
		} else if ("Huawei".equalsIgnoreCase(maker)) {
			activity.openHuaweiPermissions();
		} else if ("Meizu".equalsIgnoreCase(maker)) {
			activity.openMeizuSecurity();
		} else {
			// Request code 1000 lets the activity tell this return apart from the
			// location-settings return, which uses 1001.
			activity.startActivityForResult(activity.appDetailsIntent(), 1000);
		}
	}
}
