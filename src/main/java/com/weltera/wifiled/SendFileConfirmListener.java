/*
 * Positive-button handler of the tap confirmation in the file browser. It sends the chosen file
 * through mylist.sendFile, toasts success or failure from the boolean result, and closes the
 * dialog.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.io.File;

class SendFileConfirmListener implements
        DialogInterface.OnClickListener {
    final FileItemClickListener parent;
    private final File file;

    SendFileConfirmListener(FileItemClickListener parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The send runs inside this click callback, so the toast appears only after the whole file
        // has been written or the attempt has failed.
        boolean result = this.parent.activity.sendFile(this.file);
        if (result) {
            Toast.makeText(this.parent.activity, R.string.send_ok,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.parent.activity, R.string.send_error,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

}
