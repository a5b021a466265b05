/*
 * Applies download results to the font list. Each message names a row in arg1 and a progress value
 * in arg2, and carries a result code in what. The handler sets the font's state from that code,
 * shows a toast, relabels the row's button and then asks the list to redraw. Messages come from
 * FontListAdapter.sendMessage, which leaves arg2 at 0.
 */
package app.fontlist;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import download.FontDownloader;
import model.DownloadItem;
import model.DownloadState;

import com.xb2jianyi.wifiled.R;

class DownloadHandler extends Handler {

	final FontListAdapter adapter;

	DownloadHandler(FontListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		DownloadItem font = (DownloadItem) adapter.fonts.get(msg.arg1);
		// The button comes from positionButtons, so it is the view that getView most recently
		// bound to this position.
		Button button = (Button) adapter.positionButtons.get(msg.arg1);

		font.setProgress(msg.arg2);

		switch (msg.what) {
		// download complete
		case 0:
			Toast.makeText(
					adapter.context,
					adapter.context.getResources().getString(
							R.string.Download_Complete), Toast.LENGTH_SHORT)
					.show();
			font.setState(DownloadState.DOWNLOAD);
			break;
		// file already exists
		case 2:
			Toast.makeText(
					adapter.context,
					adapter.context.getResources().getString(
							R.string.File_exists), Toast.LENGTH_SHORT)
					.show();
			font.setState(DownloadState.DOWNLOAD);
			break;

		// download failed
		case -1:
			Toast.makeText(
					adapter.context,
					adapter.context.getResources().getString(
							R.string.Download_failed), Toast.LENGTH_SHORT)
					.show();
			font.setState(DownloadState.NODOWNLOAD);
			// A failed download sets the stored entry for this file name to 0 in the fontstate
			// preferences before the name is passed to FontDownloader.remove.
			adapter.prefsEditor.putInt(font.getFileName(), 0);
			adapter.prefsEditor.commit();
			FontDownloader.remove(font.getFileName());
			break;

		// bad URL
		case 1:
			Toast.makeText(
					adapter.context,
					adapter.context.getResources().getString(R.string.URL_error),
					Toast.LENGTH_SHORT).show();
			font.setState(DownloadState.NODOWNLOAD);
			break;

		}

		switch (font.getState()) {
		case NODOWNLOAD:
			button.setText(adapter.context.getResources().getString(
					R.string.DownLoad));
			break;
		case DOWNLOAD:
			button.setText(adapter.context.getResources().getString(
					R.string.Complete));
			button.setBackgroundColor(adapter.context.getResources().getColor(
					R.color.My_RED));
			break;
		case DOWNLOADING:
			button.setText(adapter.context.getResources().getString(
					R.string.Pause));
			break;
		}

		// The redraw makes getView restyle every visible row from the item states, so its text and
		// colours replace the ones set above.
		adapter.notifyDataSetChanged();
	}

}
