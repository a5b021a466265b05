/*
 * Handler that, on message code 1, inflates the password input layout and shows a dialog. The
 * positive button saves and sends the typed password, and the negative button falls back to the
 * original password. Every other code is ignored.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.xb2jianyi.wifiled.R;

class PasswordDialogHandler extends Handler {
    final setnew activity;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so the
     * dialog is built on that thread whoever posts the message.
     */
    PasswordDialogHandler(setnew activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            LinearLayout inputLayout = (LinearLayout) activity
                    .getLayoutInflater().inflate(R.layout.inputpassword,
                            null);
            // password input dialog
            AlertDialog.Builder ibuilder = new AlertDialog.Builder(
                    activity);
            ibuilder.setTitle(R.string.Input_password)
                    .setView(inputLayout)
                    .setPositiveButton(R.string.Determine,
                            new PasswordSaveListener(this, inputLayout))
                    .setNegativeButton(R.string.Original_password,
                            new OriginalPasswordListener(this));

            AlertDialog ialerdialog = ibuilder.create();
            ialerdialog.show();
            break;

        default:
            break;
        }
    }
}
