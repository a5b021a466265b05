package ledstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A plain stand-in for the font server, outside the app: serves the files of a folder over HTTP on
 * 127.0.0.1. GET /path answers the file folder/path (200 with Content-Length), or 404 when there is
 * no such file. Nothing else: no listing, no other methods (405).
 *
 * Tests: {@code FontServerStub s = FontServerStub.start(folder, 0); LedConstants.fontServer = s.baseUrl();
 * ... s.close();}  By hand: {@code java stubs/ledstub/FontServerStub.java <folder> [port]} (port 8089
 * by default), then run the app with -Dwifiled.font.server=http://127.0.0.1:<port>/
 */
public class FontServerStub implements AutoCloseable {

	private final HttpServer server;
	private final Path root;

	private FontServerStub(File folder, int port) throws IOException {
		root = folder.getCanonicalFile().toPath();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Serves folder on 127.0.0.1:port (0: any free port). */
	public static FontServerStub start(File folder, int port) throws IOException {
		return new FontServerStub(folder, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/", ready to be put before a file name (LedConstants.fontServer). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!exchange.getRequestMethod().equals("GET")) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/ledstub/FontServerStub.java <folder> [port]");
			System.exit(2);
		}
		FontServerStub stub = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("serving " + stub.root + " at " + stub.baseUrl());
	}
}
