/*
 * Opens the timing dialog on long press. It inflates the timing1 layout and shows it with
 * TimingOkListener on the confirm button. It then gives the clockType and timingColor spinners
 * their own selection listeners, each handed this listener and, through it, the activity.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

class TimingLongClickListener implements View.OnLongClickListener{
	final MainActivity activity;

	TimingLongClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		// The layout goes into the activity's contentLayout field rather than a local, so each
		// long press replaces it and the activity holds the views of the latest timing dialog.
		activity.contentLayout = (LinearLayout) inflater.inflate(R.layout.timing1,null);
		builder.setView(activity.contentLayout).setPositiveButton(R
				.string.Determine,new TimingOkListener(this));
		AlertDialog ad=builder.create();
		ad.show();
		Spinner clockType=(Spinner) activity.contentLayout.findViewById(R.id.clockType);
		clockType.setOnItemSelectedListener(new ClockTypeSelectedListener(this));
		Spinner timingColor=(Spinner) activity.contentLayout.findViewById(R.id.timingColor);
		timingColor.setOnItemSelectedListener(new TimingColorSelectedListener(this));
		// Returning true marks the long press as handled.
		return true;
	}
}
