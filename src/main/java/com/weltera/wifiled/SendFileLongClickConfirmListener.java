/*
 * Confirm handler created by FileItemLongClickListener with the file that was long-pressed. The
 * click calls the activity's sendFile synchronously, picks the success or error toast from its
 * boolean result, and then dismisses the dialog whichever toast was shown.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.io.File;

/**
 * Sends the long-pressed file once the user confirms, and reports the outcome in a toast.
 */
class SendFileLongClickConfirmListener implements
        DialogInterface.OnClickListener {
    final FileItemLongClickListener parent;
    /**
     * The file is fixed at construction, so each dialog sends the file it was opened for.
     */
    private final File file;

    SendFileLongClickConfirmListener(FileItemLongClickListener parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.parent.activity.sendFile(this.file)) {
            Toast.makeText(this.parent.activity, R.string.send_ok,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.parent.activity, R.string.send_error,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

}
