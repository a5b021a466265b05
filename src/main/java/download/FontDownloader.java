/*
 * download starts a new thread per call; fetch runs there, and its status code goes back as the
 * message's what, with showbox boxed as obj, to be handled on the handler's own thread. fetch
 * resolves names against folder() and the font server address in LedConstants, and it decides the
 * code. remove and fetch share folder(), so a removed font counts as absent on its next download.
 */
package download;

import android.os.Environment;
import android.os.Handler;

import com.weltera.wifiled.LedConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches a file of the font server (LedConstants.fontServer + name) into the font folder on a
 * background thread, and reports to the handler: 0 done, -1 failed, -2 no network, 1 bad URL,
 * 2 the file is already there. msg.obj is showbox. With showbox (the font index, which opens the
 * font list) the file is always fetched again, so the list is current; otherwise an existing file
 * is kept and reported as 2.
 */
public class FontDownloader {

	public static void download(final String name, final Handler handler, final boolean showbox) {
		// obtainMessage(what, obj) ties the message to this handler, and sendToTarget queues it
		// there, so the caller's UI code never runs on the download thread.
		new Thread(() -> handler.obtainMessage(fetch(name, showbox), showbox).sendToTarget()).start();
	}

	public static void remove(String fileName) {
		// The result of delete is ignored; a missing file is not reported.
		new File(folder(), fileName).delete();
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), LedConstants.fontFolder);
	}

	private static int fetch(String name, boolean showbox) {
		File file = new File(folder(), name);
		// The existence check comes before any network use, so a font already on the phone gives 2
		// even with no network.
		if (file.exists() && !showbox) {
			return 2;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(LedConstants.fontServer + name).openConnection();
			// Connection failures surface here, since openConnection does not connect; a non-200
			// reply returns -1 before the file is opened, so an existing copy stays untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			// Creates the font folder on the first download; the result is not checked, and a
			// failure shows up as an IOException when the file is opened.
			folder().mkdirs();
			// try-with-resources closes both streams before return 0 runs; opening the output
			// truncates any existing file.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int count;
				// read returns -1 at end of stream; only count bytes of each 4096-byte block are
				// written, so the last, shorter block is copied exactly.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			return 0;
		} catch (MalformedURLException e) {
			return 1;
		} catch (UnknownHostException | ConnectException e) {
			return -2;
		} catch (IOException e) {
			// A copy that fails partway deletes the partial file so a later call does not return 2
			// for it.
			file.delete();
			return -1;
		} finally {
			// disconnect runs on every path, including the early returns; conn is still null when
			// the URL itself was malformed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
