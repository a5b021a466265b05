/*
 * Lists downloadable fonts, drawing each row's status button from its item's state and starting
 * downloads through the system DownloadManager. A click goes through DownloadClickListener to
 * downloadFont. That method either enqueues a request and records it in FontActivity's shared
 * static collections, or reports an existing file at once through sendMessage. Results reach
 * DownloadHandler, which updates the item and the button found in positionButtons and then
 * triggers getView again. The adapter copies FontActivity.downloadManager when it is built, so
 * that field must be set first.
 */
package app.fontlist;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltera.wifiled.FontActivity;
import com.weltera.wifiled.LedConstants;
import com.xb2jianyi.wifiled.R;

import model.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontListAdapter extends BaseAdapter {

	/**
	 * Maps a row position to the status button last bound for it, so DownloadHandler can relabel a
	 * row without a view lookup.
	 */
	Map positionButtons;
	private LayoutInflater inflater;
	private int layoutResId;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ArrayList fonts;
	private ArrayList buttons;
	Context context;
	/**
	 * Static and reassigned by every new adapter, so sendMessage reaches the handler of the
	 * adapter built last.
	 */
	private static Handler messageHandler;
	DownloadManager downloadManager;

	public FontListAdapter(Context context, ArrayList fonts, int layoutResId) {
		this.context = context;
		this.fonts = fonts;
		this.layoutResId = layoutResId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	/**
	 * Only what and arg1 are set, so arg2 reaches DownloadHandler as 0 and the font's progress
	 * becomes 0. For example, sendMessage(2, 5) marks row 5 as downloaded and shows the
	 * file-exists toast.
	 */
	public static void sendMessage(int type, int position) {
		Message message = new Message();
		message.what = type;
		message.arg1 = position;
		messageHandler.sendMessage(message);
	}

	void downloadFont(String fontName, int position) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		File file = new File(rootDir + "/" + LedConstants.fontFolder + "/",
				fontName);

		// A file already in the font folder is not fetched again; the row is reported with code 2
		// instead.
		if (!file.exists()) {
			String urlStr = LedConstants.fontServer + fontName;
			Uri downloadUri = Uri.parse(urlStr);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			request.setTitle(fontName);
			request.setDescription("DownLoading...");
			// the font folder is no standard public directory, which Android 10+ refuses here
			request.setDestinationUri(Uri.fromFile(file));
			Long requestId = downloadManager.enqueue(request);
			// The id goes into both shared collections. FontActivity uses the list to remove
			// outstanding requests and to ask before leaving while any remain, and the map ties
			// the id back to its row position.
			FontActivity.pendingDownloads.add(requestId);
			FontActivity.downloadPositions.put(requestId, position);
		} else {
			// 2: file already exists
			sendMessage(2, position);
		}
	}

	private void init() {
		// The no-argument Handler binds to the looper of the constructing thread, so results are
		// handled on the thread that built the adapter.
		messageHandler = new DownloadHandler(this);
		buttons = new ArrayList();
		prefs = context.getSharedPreferences("fontstate",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		positionButtons = new HashMap();
		downloadManager = FontActivity.downloadManager;
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public Object getItem(int position) {
		return fonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItem font = (DownloadItem) fonts.get(position);

		Button statusButton = null;
		TextView title = null;

		// A recycled row keeps its title and button in the ViewHolder tag, so findViewById runs
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			ViewHolder viewHolder = new ViewHolder(this);
			title = (TextView) convertView.findViewById(R.id.fonttitle);
			statusButton = (Button) convertView.findViewById(R.id.status);

			viewHolder.title = title;
			viewHolder.statusButton = statusButton;
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			title = viewHolder.title;
			statusButton = viewHolder.statusButton;
		}

		if (fonts != null && title != null) {
			title.setText(((DownloadItem) fonts.get(position)).getDisplayName());
		}

		buttons.add(statusButton);
		positionButtons.put(position, statusButton);

		// Text and colour are set in every branch, so a recycled button never keeps the look of
		// the row it showed before.
		switch(font.getState()){
		case NODOWNLOAD:
			statusButton.setText(context.getResources().getString(R.string.DownLoad));
			statusButton.setBackgroundColor(context.getResources().getColor(R.color.My_GREEN));
			break;
		case DOWNLOAD:
			statusButton.setText(context.getResources().getString(R.string.Complete));
			statusButton.setBackgroundColor(context.getResources().getColor(R.color.My_RED));
			break;
		case DOWNLOADING:
			statusButton.setText(context.getResources().getString(R.string.Pause));
			statusButton.setBackgroundColor(context.getResources().getColor(R.color.My_GREEN));
			break;
		}
		
		// A fresh listener on each bind ties the button to the current position and item.
		statusButton
				.setOnClickListener(new DownloadClickListener(this, position,
						convertView));

		return convertView;
	}
}
