/*
 * Handles a tap on a font row's status button: a font not yet downloaded is handed to the
 * adapter's downloadFont, its button relabelled Pause and its state set to DOWNLOADING, while a
 * finished font only has its label set to Complete.
 */
package app.fontlist;

import android.view.View;
import android.widget.Button;

import model.DownloadItem;
import model.DownloadState;

import com.xb2jianyi.wifiled.R;

class DownloadClickListener implements View.OnClickListener {

	final FontListAdapter adapter;
	private final int position;
	View view;
	Button statusButton;
	DownloadItem font;

	public DownloadClickListener(FontListAdapter adapter, int position,
			View view) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
		this.statusButton = (Button) view.findViewById(R.id.status);
		// The item is captured once, when getView binds the row, so a click acts on the font that
		// was at this position at bind time.
		this.font = (DownloadItem) adapter.fonts.get(position);
	}

	@Override
	public void onClick(View button) {
		switch (font.getState()) {
		case NODOWNLOAD:
			adapter.downloadFont(font.getFileName(), position);
			statusButton.setText(adapter.context.getResources().getString(
					R.string.Pause));
			font.setState(DownloadState.DOWNLOADING);
			break;

		case DOWNLOAD:
			statusButton.setText(adapter.context.getResources().getString(
					R.string.Complete));
			break;
		}

	}

}
