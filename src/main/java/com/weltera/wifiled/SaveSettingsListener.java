/*
 * Confirms the settings dialog on MainActivity. It stores the activity's current width, height and
 * mode fields in its preferences and re-applies the modes. It then resizes the draw view to the
 * new width and height, calls refreshLaceAdapter and redraws with the default message.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

import com.xb2jianyi.wifiled.R;

class SaveSettingsListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	SaveSettingsListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.prefsEditor.putInt("width", activity.ledWidth);
		activity.prefsEditor.putInt("height", activity.ledHeight);
		activity.prefsEditor.putInt("color", activity.colorMode);
		activity.prefsEditor.putInt("OE", activity.outputEnable);
		activity.prefsEditor.putInt("data", activity.dataMode);
		activity.prefsEditor.putInt("fastsetspinner", activity.fastSetMode);
		activity.prefsEditor.commit();

		activity.setColorMode(activity.colorMode);
		activity.setOutputEnable(activity.outputEnable);

		activity.setDataMode(activity.dataMode);

		activity.setFastSetMode(activity.fastSetMode);
		
		activity.drawView.setW(activity.ledWidth);
		activity.drawView.setH(activity.ledHeight);
		activity.refreshLaceAdapter();

		activity.busy = true;		
		activity.drawView.setText(activity.getResources().getString(
				R.string.message));
		// postInvalidate schedules the redraw on the UI thread instead of drawing at once.
		activity.drawView.postInvalidate();
	}
}
