/*
 * Runnable run for the Logo screen. Finishing after the start removes Logo from the back stack, so
 * back does not return to it.
 */
package com.weltera.wifiled;

import android.content.Intent;

/**
 * Ends the logo screen: opens MainActivity and finishes Logo.
 */
class StartMainRunnable implements Runnable {

	final Logo activity;

	StartMainRunnable(Logo act) {
		this.activity = act;
	}

	public void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
