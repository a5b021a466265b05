/*
 * Handles the send button. While sendInProgress is set it only shows a connecting toast; otherwise
 * it disables the button, calls sendProgram and queues a redraw of drawView.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

public class ConnectClickListener implements View.OnClickListener {

	final MainActivity activity;

    public ConnectClickListener(MainActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
    	if (activity.sendInProgress) {
    		activity.showToastRes(R.string.Connecting);
    	} else {
            activity.sendButton.setEnabled(false);
            activity.sendProgram();
            activity.drawView.postInvalidate();
    	}
    }

}
