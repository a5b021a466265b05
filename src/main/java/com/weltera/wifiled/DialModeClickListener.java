/*
 * Cycles drawView's dial style through 0, 1 and 2 when the panel allows it; otherwise a toast says
 * why it can't.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

class DialModeClickListener implements View.OnClickListener {

	final MainActivity activity;

	DialModeClickListener(MainActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		// The checks run in this order: flip fonts off (vertical false), no time shown (timeFlag
		// 0), height, then width.
		if (!activity.drawView.vertical) {
			if (activity.drawView.timeFlag == 0) {
				// Panel height must be at least 32.
				if (activity.drawView.getLedHeight() >= 32) {
					// The required width is size index × 2 + 8 plus the height. For example, index
					// 2 on a 32-high panel needs 2×2+8+32 = 44 columns, so a 40-wide panel is
					// rejected.
					int p = activity.sizeSpinner.getSelectedItemPosition() * 2 + 8;
					p += activity.drawView.getLedHeight();

					if (activity.drawView.getLedWidth() < p) {
						activity.showToastRes(R.string.Width_is_too_narrow);
					} else {
						// cycle through the three dial styles
						activity.drawView.clockFlag++;
						// clockFlag cycles 0 → 1 → 2 → 0.
						if (activity.drawView.clockFlag == 3)
							activity.drawView.clockFlag = 0;
						activity.drawView.invalidate();
					}
				} else {
					activity.showToastRes(R.string.Height_at_least_32);
				}
			} else {
				activity.showToastRes(R.string.Dial_with_time_can_only_choose_one);
			}
		} else {
			activity.showToastRes(R.string.Flip_fonts_can_not_be_added_dial);
		}
	}
}
