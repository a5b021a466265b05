/*
 * Main-screen button that cycles drawView's timeFlag and redraws, but only when the preview allows
 * a clock. That means the text is not vertical, there is no dial clock (clockFlag 0), the LED
 * height is at least 32, and there is enough width for the current font size.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

class TimeClickListener implements View.OnClickListener{
	final MainActivity activity;

	TimeClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: flip font, dial mode, area height, area width. Only the first
		// failing one shows its toast.
		if (!activity.drawView.vertical) {
			if (activity.drawView.clockFlag == 0) {
				if (activity.drawView.getLedHeight() >= 32) {
					// Example: spinner position 3 gives addW = 8 + 3*2 = 14. A wide clock then
					// needs width > 134, any other clock > 102.
					int addW = 8 + activity.sizeSpinner.getSelectedItemPosition() * 2;
					// With chineseFormat the width must exceed addW + 120; otherwise it must
					// exceed addW + 88. Both failures show the same narrow-width toast.
					if (!activity.drawView.chineseFormat
							|| activity.drawView.getLedWidth() > addW + 120) {
						if (!activity.drawView.chineseFormat
								&& activity.drawView.getLedWidth() <= addW + 88) {
							activity.showToastRes(R.string.Width_is_too_narrow);
							return;
						}
						// cycle through the three positions 0..2
						activity.drawView.timeFlag++;
						if (activity.drawView.timeFlag == 3) {
							activity.drawView.timeFlag = 0;
						}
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
