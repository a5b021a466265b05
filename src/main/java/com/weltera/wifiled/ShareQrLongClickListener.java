/*
 * On a long press, shares the ewm drawable as a PNG through the system chooser with a fixed title.
 * Any exception is printed and makes the method return false, so the press counts as unhandled; it
 * returns true only once the chooser has started.
 */
package com.weltera.wifiled;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.xb2jianyi.wifiled.R;

class ShareQrLongClickListener implements View.OnLongClickListener {

	final MainActivity activity;

	ShareQrLongClickListener(MainActivity act) {
		this.activity = act;
	}

	public boolean onLongClick(View v) {
		boolean ok = false;
		try {
			String realPath = activity.resourceUri(R.drawable.ewm);
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("image/png");
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse(realPath));

			Intent intent = Intent.createChooser(sharingIntent, "二维码");
			activity.startActivity(intent);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
}
