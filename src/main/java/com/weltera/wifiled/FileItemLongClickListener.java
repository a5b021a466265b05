/*
 * Long-press handler for the mylist file browser that asks for confirmation before sending a file.
 * It uses its own confirm listener, separate from the tap handler's, and ignores directories.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.xb2jianyi.wifiled.R;

import java.io.File;

class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final mylist activity;

    FileItemLongClickListener(mylist activity) {

        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        if (activity.currentFiles[position].isFile()) {
            File file = activity.currentFiles[position];
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(
                    activity.getResources().getString(R.string.Send_the_file) + ":"
                            + file.getName() + "?")
                    .setPositiveButton(R.string.Determine,
                            new SendFileLongClickConfirmListener(this, file));

            AlertDialog alerdialog = builder.create();
            alerdialog.show();
        }

        // Returning true consumes the long press, so the ordinary item click is not also fired,
        // even for a directory row.
        return true;
    }
}
