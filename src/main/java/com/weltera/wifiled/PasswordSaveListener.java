package com.weltera.wifiled;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xb2jianyi.wifiled.R;

/**
 * Saves the typed password for the current network and sends it.
 */
class PasswordSaveListener implements
        DialogInterface.OnClickListener {
    final PasswordDialogHandler handler;
    private final LinearLayout inputLayout;

    PasswordSaveListener(PasswordDialogHandler handler,
            LinearLayout inputLayout) {
        this.handler = handler;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        EditText ipassword = (EditText) this.inputLayout
                .findViewById(R.id.inputpassword);
        String password = ipassword.getText().toString();

        // The key is the SSID without the quotes Android may wrap it in, as the logins read it.
        this.handler.activity.prefsEditor.putString(this.handler.activity.wifiHelper.getWifiInfo()
                .getSSID().toString().replace("\"", ""), password);// use new password
        // Committed before sendText, so the password stays saved even if sending fails.
        this.handler.activity.prefsEditor.commit();
        this.handler.activity.sendText(password);
    }

}
