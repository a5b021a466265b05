package ledstub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the Wi-Fi LED control card, the device the app talks to over TCP (on the
 * card's own Wi-Fi, 192.168.47.1:25622). It answers the frames as the app's own code expects them,
 * from its own state and from what it was sent, nothing canned:
 * 0x70 the 12-byte state from its settings (all FF while not configured); 0x81 login; 0x97 08 sets
 * width, height, OE, data and scan (0x97 05, the screen test, is only answered); 0x77 sets the
 * password; 0x80 the name; 0x08/0x09 screen on/off;
 * other commands a 9-byte status; 0x78 (or the F0 length header) takes an upload that becomes its
 * program; 0xAC reads the program back (address a is byte a + 1; outside it the card reads FF).
 * With a password set, status commands and 0x70 get A0 until a good 0x81 login from that client
 * address (the app opens a connection per frame, so a login has to outlast its connection); a
 * wrong one gets A3 and logs the client out. Upload and read-back need no login (the app sends
 * none before them).
 * Alone: java stubs/ledstub/CardStub.java [port] (default 25622). In tests: CardStub.start(0).
 */
public class CardStub implements Closeable {
	public volatile boolean configured = true;
	public volatile int width = 320, height = 32, colour, oe = 1, data, scan = 1;
	public volatile int modelCode = 0x85, versionMajor = 1, versionMinor = 0;
	public volatile boolean screenOn = true;
	public volatile String name = "XB-STUB";
	private volatile String password;
	private volatile byte[] program = new byte[0];
	private final Set<InetAddress> loggedIn = ConcurrentHashMap.newKeySet();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final List<byte[]> frames = new CopyOnWriteArrayList<>();
	private final ServerSocket server;

	private CardStub(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static CardStub start(int port) throws IOException {
		CardStub stub = new CardStub(port);
		Thread accept = new Thread(stub::acceptLoop, "CardStub-accept");
		accept.setDaemon(true);
		accept.start();
		return stub;
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : clients)
			s.close();
	}

	/** Every frame received, in order (an upload header with its F0 length prefix, if any). */
	public List<byte[]> frames() {
		return new ArrayList<>(frames);
	}

	public List<byte[]> frames(int command) {
		List<byte[]> list = new ArrayList<>();
		for (byte[] f : frames)
			if (command(f) == command)
				list.add(f);
		return list;
	}

	public static int command(byte[] frame) {
		return (frame[0] & 0xFF) == 0xF0 ? frame[15] & 0xFF : frame[6] & 0xFF;
	}

	public byte[] program() {
		return program.clone();
	}

	public void setProgram(byte[] program) {
		this.program = program.clone();
	}

	public String password() {
		return password;
	}

	/** null: no password. Any change logs every client out. */
	public void setPassword(String password) {
		this.password = password;
		loggedIn.clear();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "CardStub-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			InetAddress client = socket.getInetAddress();
			int first;
			while ((first = in.read()) >= 0) {
				if (first == 0xF0) { // upload header: eight length digits, then the 0x78 frame
					byte[] f = new byte[17];
					f[0] = (byte) first;
					in.readFully(f, 1, 16);
					record(f, Arrays.copyOfRange(f, 1, 9));
					long length = 0;
					for (int i = 1; i <= 8; i++)
						length = length * 16 + (f[i] & 0x0F);
					out.write(3);
					program = in.readNBytes((int) length);
					continue;
				}
				byte[] head = new byte[7];
				head[0] = (byte) first;
				in.readFully(head, 1, 6);
				int cmd = head[6] & 0xFF;
				byte[] payload;
				if (cmd == 0x81 || cmd == 0x77 || cmd == 0x80) {
					int n = in.readUnsignedByte();
					byte[] rest = new byte[n];
					in.readFully(rest);
					payload = new byte[n + 1];
					payload[0] = (byte) n;
					System.arraycopy(rest, 0, payload, 1, n);
				} else if (cmd == 0x97) { // sub-command 08: the screen parameters; others (05 test) alone
					int sub = in.readUnsignedByte();
					payload = new byte[sub == 8 ? 128 : 1];
					payload[0] = (byte) sub;
					in.readFully(payload, 1, payload.length - 1);
				} else {
					payload = new byte[payloadLength(cmd)];
					in.readFully(payload);
				}
				in.readUnsignedByte(); // end byte 04
				byte[] f = new byte[payload.length + 8];
				System.arraycopy(head, 0, f, 0, 7);
				System.arraycopy(payload, 0, f, 7, payload.length);
				f[f.length - 1] = 4;
				record(f, payload);
				answer(cmd, payload, client, in, out);
			}
		} catch (IOException e) {
			// connection ended
		} finally {
			clients.remove(s);
		}
	}

	private static int payloadLength(int cmd) {
		switch (cmd) {
		case 0x07: return 7;
		case 0x86: case 0x0A: return 1;
		case 0x0D: return 9;
		case 0xAC: return 9;
		default: return 0;
		}
	}

	private void answer(int cmd, byte[] p, InetAddress client, InputStream in, OutputStream out) throws IOException {
		if (cmd == 0x78) {
			out.write(3);
			program = in.readAllBytes();
			return;
		}
		if (cmd == 0xAC) {
			out.write(readBack(p));
			return;
		}
		if (cmd == 0x81) {
			boolean good = password == null || password.equals(new String(p, 1, p.length - 1, "ISO-8859-1"));
			if (good)
				loggedIn.add(client);
			else
				loggedIn.remove(client);
			out.write(status(good ? 0x00 : 0xA3));
			return;
		}
		if (password != null && !loggedIn.contains(client)) {
			out.write(status(0xA0));
			return;
		}
		switch (cmd) {
		case 0x70: out.write(state()); return;
		case 0x08: screenOn = true; break;
		case 0x09: screenOn = false; break;
		case 0x77: setPassword(new String(p, 1, p.length - 1, "ISO-8859-1")); break;
		case 0x80: name = new String(p, 1, p.length - 1, "ISO-8859-1"); break;
		case 0x97:
			if (p[0] != 8)
				break;
			scan = (p[1] & 0xFF) - 1; // the app sends its scan code + 1
			width = (p[2] & 0xFF) << 8 | p[3] & 0xFF;
			height = (p[4] & 0xFF) << 8 | p[5] & 0xFF;
			oe = p[6];
			data = p[7];
			configured = true;
			break;
		}
		out.write(status(0x00));
	}

	private static byte[] status(int code) {
		return new byte[] { (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, 0, 0, 0x51, (byte) code, 4 };
	}

	private byte[] state() {
		byte[] r = new byte[12];
		if (!configured) {
			Arrays.fill(r, (byte) 0xFF);
			return r;
		}
		int[] v = { width >> 8, width, height >> 8, height, colour, oe, data, scan, 0, modelCode, versionMajor + 16, versionMinor };
		for (int i = 0; i < 12; i++)
			r[i] = (byte) v[i];
		return r;
	}

	// p: 01, address (4), length (4). Reply: A5 00 5A, address, length, the bytes, 4 zero bytes, trailer.
	private byte[] readBack(byte[] p) {
		long address = readInt(p, 1) & 0xFFFFFFFFL;
		int length = readInt(p, 5);
		byte[] stored = program;
		byte[] r = new byte[length + 23];
		r[0] = (byte) 0xA5;
		r[2] = 0x5A;
		System.arraycopy(p, 1, r, 3, 8);
		for (int i = 0; i < length; i++) {
			long at = address + 1 + i;
			r[11 + i] = at < stored.length ? stored[(int) at] : (byte) 0xFF;
		}
		byte[] trailer = { (byte) 0xA5, 0, (byte) 0xA5, 0, (byte) 0xAC, 1, (byte) 0x88, 0 };
		System.arraycopy(trailer, 0, r, r.length - 8, 8);
		return r;
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
	}

	private void record(byte[] frame, byte[] payload) {
		frames.add(frame);
		StringBuilder line = new StringBuilder(String.format("card <- %02X", command(frame)));
		for (byte b : payload)
			line.append(String.format(" %02X", b));
		System.out.println(line);
	}

	public static void main(String[] args) throws Exception {
		CardStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 25622);
		System.out.println("CardStub listening on 127.0.0.1:" + stub.port());
		Thread.currentThread().join();
	}
}
