/*
 * Performs one blocking request and reply over a fresh TCP socket per call, through a single
 * shared instance. Nothing is kept between calls, so callers can call exchange repeatedly without
 * any setup.
 */
package com.weltera.protocol;

import com.weltera.wifiled.ProtocolConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Exchanges one frame with the LED card at ProtocolConfig.cardHost/cardPort: connect, write the
 * frame, read the reply, close. The reply (9-byte status or 12-byte state) is what has arrived
 * once the first bytes come in; null when nothing comes within the timeout. Connect and write
 * failures are thrown to the caller, which records them.
 */
public class ProtocolSender {
	private static final ProtocolSender instance = new ProtocolSender();
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout.
	 */
	private static final int TIMEOUT = 3000;

	private ProtocolSender() {
	}

	public static ProtocolSender getInstance() {
		return instance;
	}

	public byte[] exchange(byte[] frame) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ProtocolConfig.cardHost, ProtocolConfig.cardPort), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			socket.getOutputStream().write(frame);
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			try {
				// Blocks until at least one byte arrives or TIMEOUT passes; a timeout gives null
				// instead of an exception.
				count = in.read(buffer);
			} catch (SocketTimeoutException e) {
				return null;
			}
			// A count of -1 means the card closed the connection without replying, which also
			// gives null.
			if (count <= 0)
				return null;
			// Takes only bytes already buffered, without waiting again, up to 1024 in all; for
			// example, a 12-byte reply arriving as 4 then 8 is joined only if the 8 are already
			// there.
			while (count < buffer.length && in.available() > 0)
				count += in.read(buffer, count, buffer.length - count);
			return Arrays.copyOf(buffer, count);
		} finally {
			// Runs on every path, including the timeout return and thrown connect or write
			// failures.
			socket.close();
		}
	}
}
