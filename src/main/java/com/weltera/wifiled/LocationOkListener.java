/*
 * Dialog button handler holding the main activity: a click starts the system location settings for
 * a result, so the activity's result callback runs when the user comes back.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Location is off: open its settings; onActivityResult(1001) checks the permissions again. */
class LocationOkListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	LocationOkListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1001);
	}
}
