/*
 * Up button of the mylist file browser. It updates currentDir and currentFiles together, so the
 * shown list, its path and the stored entries stay in step.
 */
package com.weltera.wifiled;

import android.view.View;

import java.io.File;

/**
 * Goes up one folder; never above rootPath, nor into a folder that cannot be listed.
 */
class PathButtonListener implements View.OnClickListener {

	final mylist activity;

	PathButtonListener(mylist activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// File.equals compares path strings, so rootPath must be written in the same form as
		// currentDir's path for this stop to hold.
		if (activity.currentDir == null || activity.currentDir.equals(new File(activity.rootPath))) {
			return;
		}
		File parent = activity.currentDir.getParentFile();
		// listFiles returns null for an unreadable folder, and the view is then left unchanged.
		File[] children = parent == null ? null : parent.listFiles();
		if (children != null) {
			// currentDir must be set before populateList, which prints its path.
			activity.currentDir = parent;
			activity.currentFiles = children;
			activity.populateList(children);
		}
	}
}
