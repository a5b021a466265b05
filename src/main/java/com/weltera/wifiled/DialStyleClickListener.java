package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

class DialStyleClickListener implements View.OnClickListener {

	final MainActivity activity;

	DialStyleClickListener(MainActivity act) {
		this.activity = act;
	}

	/**
	 * Adding a time needs no dial (clockFlag 0), no flip fonts and a height of at least 32.
	 */
	public void onClick(View v) {
		if (activity.drawView.vertical == false) {
			if (activity.drawView.clockFlag == 0) {
				if (activity.drawView.getLedHeight() >= 32) {
					int p = activity.sizeSpinner.getSelectedItemPosition() * 2 + 8;
					// The width must exceed 120 when chineseFormat is set and 88 when it is not.
					// timeFlag then cycles 0 → 1 → 2 → 0.
					if (activity.drawView.chineseFormat && activity.drawView.getLedWidth() > 120 || !activity.drawView.chineseFormat && activity.drawView.getLedWidth() > 88) {
						// cycle through the three time styles
						activity.drawView.timeFlag++;
						if (activity.drawView.timeFlag == 3)
							activity.drawView.timeFlag = 0;
						activity.drawView.invalidate();
					} else {
						activity.showToastRes(R.string.Width_is_too_narrow);
					}
				} else {
					activity.showToastRes(R.string.Height_at_least_32);
				}
			} else {
				activity.showToastRes(R.string.Dial_with_time_can_only_choose_one);
			}
		} else {
			activity.showToastRes(R.string.Flip_fonts_can_not_be_added_time);
		}
	}
}
