/*
 * Opens a clock-attribute dialog on long press. It inflates the clockattribute layout, puts
 * ClockAttributeOkListener on the confirm button and ClockColorSelectedListener2 on the clockColor
 * spinner, and hands each one this listener, which carries the activity.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

class ClockAttributeLongClickListener2 implements View.OnLongClickListener{
	final MainActivity activity;

	ClockAttributeLongClickListener2(MainActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		// The layout is inflated with a null parent and kept only in this local, so the spinner
		// lookup below searches this dialog's own views; returning true consumes the long press.
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.clockattribute,null);
		builder.setView(contentLayout).setPositiveButton(R
				.string.Determine,new ClockAttributeOkListener(this));
		AlertDialog ad=builder.create();
		ad.show();
		Spinner clockColor=(Spinner) contentLayout.findViewById(R.id.clockColor);
		clockColor.setOnItemSelectedListener(new ClockColorSelectedListener2(this));
		return true;
	}
}
