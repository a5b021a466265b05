/*
 * Long-press handler on a MainActivity view that opens a timing dialog built from the timing1
 * layout. The inflated layout is stored in activity.contentLayout so the confirm and selection
 * listeners can read the dialog's views through it. The color spinner reuses the font color
 * spinner's adapter.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

class TimingDialogLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    TimingDialogLongClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        activity.contentLayout = (LinearLayout) this.activity
                .getLayoutInflater().inflate(R.layout.timing1, null);

        // set layout for color selector
        Spinner colorSpinner = (Spinner) activity.contentLayout
                .findViewById(R.id.timingColor);
        colorSpinner.setAdapter(this.activity.fontColorSpinner.getAdapter());

        // bind content to dialog
        builder.setView(activity.contentLayout).setPositiveButton(
                R.string.Determine, new TimingConfirmListener(this));

        AlertDialog alerdialog = builder.create();
        alerdialog.show();

        // Selection listeners are attached after show. The color spinner is looked up again from
        // the same layout, which yields the same view that got the adapter.
        Spinner clockType = (Spinner) activity.contentLayout.findViewById(R.id.clockType);
        clockType.setOnItemSelectedListener(new ClockTypeSelectListener(this));

        colorSpinner = (Spinner) activity.contentLayout
                .findViewById(R.id.timingColor);
        colorSpinner.setOnItemSelectedListener(new TimingColorSelectListener(this));

        return true;
    }

}
