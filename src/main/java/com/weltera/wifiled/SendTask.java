/*
 * Background thread of the Dskgj timer screen. It builds the packet, keeps a fresh socket on the
 * activity, writes the packet, and reads a nine-byte reply.
 */
package com.weltera.wifiled;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Sends the timer packet (0x0D) to the card over the activity's socket and reports to its
 * SendResultHandler: 2 when the card answers with a status other than "password wanted" (A0) or
 * "password rejected" (A3), 1 for any other answer or none, 3 when the connection fails. The
 * handler closes the socket.
 */
class SendTask extends Thread {
	final Dskgj activity;

	SendTask(Dskgj activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// buildPacket runs first on every send, ahead of the write of activity.packet below.
		activity.buildPacket();
		activity.socket = new Socket();
		try {
			activity.socket.connect(new InetSocketAddress(ProtocolConfig.cardHost, ProtocolConfig.cardPort), 3000);
			activity.socket.setSoTimeout(3000);
			activity.socket.getOutputStream().write(activity.packet);
			InputStream in = activity.socket.getInputStream();
			byte[] reply = new byte[9];
			int count = 0, n;
			// This loops because one read may return only part of the reply; it stops at nine
			// bytes or at end of stream.
			while (count < reply.length && (n = in.read(reply, count, reply.length - count)) > 0)
				count += n;
			// A short reply leaves zeros in the unread slots, and the count == 9 test rejects it.
			// Example: reply[6] 0x51 with reply[7] 0x00 gives 2; reply[7] 0xA3 gives 1.
			int code = reply[7] & 0xFF;
			boolean done = count == 9 && (reply[6] & 0xFF) == 0x51 && code != 0xA0 && code != 0xA3;
			activity.sendMessage(done ? 2 : 1);
		} catch (SocketTimeoutException e) {
			activity.sendMessage(1);
		} catch (IOException e) {
			activity.sendMessage(3);
		}
	}
}
