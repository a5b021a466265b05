/*
 * Handles a tap on a row of the mylist file browser. A file opens a confirmation dialog whose
 * positive button sends it. A directory is entered and the list is rebuilt from its children.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.xb2jianyi.wifiled.R;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final mylist activity;

    FileItemClickListener(mylist activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // position indexes currentFiles directly. This matches the rows because populateList sorts
        // that array in place before it builds the adapter.
        if (activity.currentFiles[position].isFile()) {
            File file = activity.currentFiles[position];
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(
                    activity.getResources().getString(R.string.Send_the_file) + ":"
                            + file.getName() + "?")
                    .setPositiveButton(R.string.Determine,
                            new SendFileConfirmListener(this, file));

            AlertDialog alerdialog = builder.create();
            alerdialog.show();
        } else {
            File[] children = activity.currentFiles[position].listFiles();
            // listFiles returns null for an unreadable directory. Both that case and an empty
            // directory show a toast and leave currentDir and the list unchanged.
            if (children == null || children.length == 0) {
                Toast.makeText(
                        activity,
                        R.string.The_current_path_is_not_accessible_or_does_not_file,
                        Toast.LENGTH_LONG).show();
            } else {
                activity.currentDir = activity.currentFiles[position];
                activity.currentFiles = children;
                activity.populateList(activity.currentFiles);
            }
        }
    }
}
