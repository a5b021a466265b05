/*
 * Click handler that shows or hides the group layout of a setnew activity. It is the same toggle
 * as for set, but it acts on one layout and leaves the spinner colour alone.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

/** 
 * Toggles between quick and advanced settings.
 */

public class FastFlagToggleListener implements View.OnClickListener {

    /**
     * fastFlag holds the quick/advanced state, stored under the same "fastflag" key name as in
     * AdvancedToggleListener.
     */
    final setnew activity;

    public FastFlagToggleListener(setnew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The branch reads the flag before it is inverted at the end, so a true flag hides the
        // group and re-enables the preset spinner.
        if (activity.fastFlag) {
            activity.groupLayout.setVisibility(View.GONE);
            activity.fastSetButton
                    .setText(R.string.Advanced_Settings);
            activity.fastSetSpinner.setClickable(true);
        } else {
            activity.groupLayout.setVisibility(View.VISIBLE);
            activity.fastSetButton
                    .setText(R.string.Quick_Settings);
            activity.fastSetSpinner.setClickable(false);
        }
        activity.fastFlag = !activity.fastFlag;
        activity.prefsEditor.putBoolean("fastflag", activity.fastFlag);
        activity.prefsEditor.commit();
    }
}
