/*
 * Splash screen: shows the logo layout and, two seconds after onCreate, runs StartMainRunnable on
 * the main thread through a Handler.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.xb2jianyi.wifiled.R;

public class Logo extends Activity {
	private void startMainDelayed() {
		new Handler().postDelayed(new StartMainRunnable(this), 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		startMainDelayed();
	}

}
