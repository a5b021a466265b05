/*
 * Click handler for sending timer settings of a Dskgj activity. A send starts only if at least one
 * timer option is checked; otherwise a toast asks the user to pick one.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

class SetTimeSendListener implements View.OnClickListener{
    final Dskgj activity;

    SetTimeSendListener(Dskgj tactivity) {

        this.activity =tactivity;
    }
    @Override
    public void onClick(View v) {

        // Unlike SendClickListener, this leaves the packet bytes and the timer checkboxes as they
        // are before starting the SendTask.
        if (activity.timer1Check.isChecked() || activity.timer2Check.isChecked()) {
            activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.sending)+"...", activity.getResources().getString(R.string.sending_1)+"...");

            activity.progressDialog.setCancelable(true);

            SendTask sendThread=new SendTask(activity);
            sendThread.start();


        } else
            Toast.makeText(activity, R.string.Please_select_set_time,
                    Toast.LENGTH_SHORT).show();
    }

}
