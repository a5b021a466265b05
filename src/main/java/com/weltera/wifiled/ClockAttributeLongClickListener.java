/*
 * On a long press, opens a dialog whose color spinner reuses the main font color spinner's
 * adapter, so both spinners list the same choices. The positive button goes to
 * ClockAttributePositiveListener and spinner picks go to ClockColorSelectedListener, and both are
 * built with this listener so they can reach the activity.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

class ClockAttributeLongClickListener implements View.OnLongClickListener {

	final MainActivity activity;

	ClockAttributeLongClickListener(MainActivity act) {
		this.activity = act;
	}

	public boolean onLongClick(View v) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		LayoutInflater ll = activity.getLayoutInflater();
		LinearLayout linearLayout = (LinearLayout) ll.inflate(
				R.layout.clockattribute, null);
		Spinner spinner = (Spinner) linearLayout.findViewById(R.id.clockColor);
		spinner.setAdapter(activity.fontColorSpinner.getAdapter());
		ab.setView(linearLayout).setPositiveButton(R.string.Determine,
				new ClockAttributePositiveListener(this));
		AlertDialog ad = ab.create();
		ad.show();
		spinner = (Spinner) linearLayout.findViewById(R.id.clockColor);
		spinner.setOnItemSelectedListener(new ClockColorSelectedListener(this));
		// Returning true marks the long press as handled.
		return true;
	}

}
