/*
 * Turns a result code from a send into user feedback for a Dskgj activity and then releases the
 * connection. The progress dialog is dismissed first on every message. Codes 1 to 4 each pick one
 * toast, and any other code shows nothing. The activity's socket is then closed unless it is
 * already closed.
 */
package com.weltera.wifiled;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.io.IOException;

/**
 * Handles results of send operations
 *
 */
class SendResultHandler extends Handler {
    final Dskgj activity;

    SendResultHandler(Dskgj activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        activity.progressDialog.dismiss();

        switch (msg.what) {
            case 1:
                Toast.makeText(activity,
                        R.string.card_exception,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity,
                        R.string.send_ok,
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(activity,
                        R.string.wifi_exception,
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(activity,
                        R.string.File_not_found,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // A close failure is only printed, so this handler never throws back into its looper.
        try {
            if (!activity.socket.isClosed()) {
                activity.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
