/*
 * Click handler for the plain send button of a Dskgj activity. It turns off both timer options,
 * zeroes part of the shared packet, shows a cancellable progress dialog and starts a SendTask on a
 * new thread.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.view.View;

import com.xb2jianyi.wifiled.R;

class SendClickListener implements View.OnClickListener{
    final Dskgj activity;

    SendClickListener(Dskgj tactivity) {

        this.activity =tactivity;
    }

    @Override
    public void onClick(View view) {
        activity.timer1Check.setChecked(false);
        activity.timer2Check.setChecked(false);
        // clear bytes 7..14 of the packet before sending
        for(int i=7;i<15;i++){
            activity.packet[i]=0;
        }
        activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.sending)+"...", activity.getResources().getString(R.string.sending_1)+"...");
        activity.progressDialog.setCancelable(true);

        SendTask sendThread=new SendTask(activity);
        sendThread.start();
    }
}
