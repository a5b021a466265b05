/*
 * Background thread that opens a socket to the card, writes a header, and streams the firmware
 * file only if the first reply byte is 3. Both public constructors take the path, header and
 * progress dialog from their screen when the thread is created.
 */
package com.weltera.wifiled;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Menu upcard of setnew (and of the older set): sends ROM.bin from external storage to the card
 * like any upload, the 0x78 header first and the file once the card answers 3. The progress
 * dialog closes at the end, whatever happened.
 */
class RomSendThread extends Thread {
	private final String romPath;
	private final byte[] header;
	private final ProgressDialog progressDialog;

	RomSendThread(setnew activity) {
		this(activity.romPath, activity.commandPacket78, activity.progressDialog);
	}

	RomSendThread(set activity) {
		this(activity.romPath, activity.commandPacket78, activity.progressDialog);
	}

	private RomSendThread(String romPath, byte[] header, ProgressDialog progressDialog) {
		this.romPath = romPath;
		this.header = header;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		Socket socket = new Socket();
		try {
			// romPath is appended by string concatenation, so it must begin with a path separator.
			// The file opens before the connect, so a missing file fails without touching the
			// network.
			FileInputStream romFileStream = new FileInputStream(Environment.getExternalStorageDirectory() + romPath);
			try {
				socket.connect(new InetSocketAddress(ProtocolConfig.cardHost, ProtocolConfig.cardPort), 3000);
				// Reads time out after 3 seconds; a silent card raises SocketTimeoutException,
				// which the IOException catch takes.
				socket.setSoTimeout(3000);
				OutputStream out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				out.write(header);
				// Any other reply, or end of stream (-1), skips the file, and the thread ends
				// without an error.
				if (in.read() == 3) {
					byte[] buf = new byte[1024];
					int count;
					while ((count = romFileStream.read(buf)) != -1)
						out.write(buf, 0, count);
					out.flush();
				}
			} finally {
				// The finally block closes both the file and the socket even when the connect or a
				// write throws.
				romFileStream.close();
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so it runs after success, after a refused reply and
		// after any IOException.
		progressDialog.dismiss();
	}
}
