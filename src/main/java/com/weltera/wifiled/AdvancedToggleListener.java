/*
 * Flips a set activity between two settings layouts on each click and saves the choice. When
 * fastFlag is true the two tab rows are hidden and the preset spinner is enabled on white.
 * Otherwise the rows are shown and the spinner is disabled on grey. The flag is then inverted,
 * stored under "fastflag" and committed at once.
 */
package com.weltera.wifiled;

import android.graphics.Color;
import android.view.View;

import com.xb2jianyi.wifiled.R;

public class AdvancedToggleListener implements View.OnClickListener {

    final set activity;

    public AdvancedToggleListener(set activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fastFlag) {
            activity.tab1Row.setVisibility(View.GONE);
            activity.tab2Row.setVisibility(View.GONE);
            activity.fastSetButton
                    .setText(R.string.Advanced_Settings);
            activity.fastSetSpinner.setClickable(true);
            activity.fastSetSpinner.setBackgroundColor(Color.WHITE);
        } else {
            activity.tab1Row.setVisibility(View.VISIBLE);
            activity.tab2Row.setVisibility(View.VISIBLE);

            activity.fastSetButton
                    .setText(R.string.Quick_Settings);
            activity.fastSetSpinner.setClickable(false);
            activity.fastSetSpinner.setBackgroundColor(Color.GRAY);
        }
        activity.fastFlag = !activity.fastFlag;
        activity.prefsEditor.putBoolean("fastflag", activity.fastFlag);
        activity.prefsEditor.commit();
    }
}
