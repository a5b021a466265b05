/*
 * Dialog button handler reached through PasswordDialogHandler. It passes the fixed original
 * password straight to the activity's sendText; the dialog's input is not read.
 */
package com.weltera.wifiled;

import android.content.DialogInterface;

/**
 * Logs in with the card's original password instead of a typed one.
 */
class OriginalPasswordListener implements
        DialogInterface.OnClickListener {
    final PasswordDialogHandler handler;

    OriginalPasswordListener(PasswordDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.handler.activity.sendText("12345678");
    }

}
