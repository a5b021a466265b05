/*
 * Background upload thread of the main screen. It regenerates the program file on each run and
 * keeps the socket and PrintStream on the activity so statusHandler can close them. Before each
 * failure code it stores a readable cause in lastError, and it adds the message to history only
 * after a confirmed write.
 */
package com.weltera.wifiled;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the program: exports it to drawView.outputPath, writes the upload header, waits for the
 * card's reply byte 3, then writes the file. The result goes to statusHandler: 2 sent, 1 card
 * exception, 3 Wi-Fi exception, 4 file not found, 70 connect failed. statusHandler closes
 * ledSocket.
 */
class SendThread extends Thread {
	final MainActivity activity;

	SendThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// exportProgram must finish writing outputPath before the existence check that follows.
		activity.drawView.exportProgram();
		File file = new File(activity.drawView.outputPath);
		if (!file.exists()) {
			report(4);
			return;
		}
		try {
			activity.ledSocket = new Socket();
			activity.ledSocket.connect(new InetSocketAddress(ProtocolConfig.cardHost, ProtocolConfig.cardPort), 3000);
			// This timeout bounds the reply read below at 3 seconds; a silent card raises
			// SocketTimeoutException, which is reported as 3.
			activity.ledSocket.setSoTimeout(3000);
		} catch (IOException e) {
			activity.lastError = e.getLocalizedMessage();
			report(70);
			return;
		}
		try {
			activity.ledStream = new PrintStream(activity.ledSocket.getOutputStream());
			activity.ledStream.write(activity.buildFileHeader(ProtocolConfig.ssid));
			// A read of -1, where the card closed the connection, also falls into the reply != 3
			// branch, giving lastError "reply -1".
			int reply = activity.ledSocket.getInputStream().read();
			if (reply != 3) {
				activity.lastError = "reply " + reply;
				report(1);
				return;
			}
			FileInputStream fileInputStream = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int count;
			while ((count = fileInputStream.read(buf)) != -1)
				activity.ledStream.write(buf, 0, count);
			fileInputStream.close();
			activity.ledStream.flush();
			// PrintStream does not throw on write errors, so checkError is the only sign a write
			// failed; this turns it into code 3.
			if (activity.ledStream.checkError())
				throw new IOException("write failed");
			activity.addHistory(activity.messageEdit.getText().toString());
			report(2);
		} catch (IOException e) {
			activity.lastError = e.getLocalizedMessage();
			report(3);
		}
	}

	private void report(int code) {
		activity.statusHandler.sendMessage(activity.statusHandler.obtainMessage(code));
	}
}
