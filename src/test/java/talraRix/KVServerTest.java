/*
 * Tests KVServer over raw sockets, ending each request and answer with a carriage return. The
 * server is started once per class on a free port, and the tests share its store: the second
 * connection in testRulesAndFraming reads the value an earlier connection stored. StartServer is
 * public so the client tests can reuse it.
 */
package talraRix;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class KVServerTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = StartServer();
	}

	/**
	 * Starts a KVServer on a free port and returns the port once the server accepts connections.
	 */
	public static int StartServer() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port; the probe is closed before KVServer is
		// given that number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		new KVServer(port);
		// A successful connection is the sign that the server is listening; the attempt is retried
		// every 50 ms, up to 100 tries.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return port;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IOException("The server did not start on port " + port);
	}

	@Test
	public void testPutThenGet() throws Exception {
		try (Socket socket = connect()) {
			send(socket, "put a 1\r");
			assertEquals("Key Value stored", answer(socket));
			send(socket, "get a\r");
			assertEquals("1", answer(socket));
		}
	}

	@Test
	public void testRulesAndFraming() throws Exception {
		try (Socket socket = connect()) {
			send(socket, "put b 2\r");
			assertEquals("Key Value stored", answer(socket));
			send(socket, "put b 3\r");
			assertEquals("ERROR: Value already exists", answer(socket));
			send(socket, "get missing\r");
			assertEquals("ERROR: Object does not exist", answer(socket));
			send(socket, "del b\r");
			assertEquals("ERROR: Unknown command", answer(socket));
			// Two messages in one write, in uppercase.
			send(socket, "PUT c 4\rGET c\r");
			assertEquals("Key Value stored", answer(socket));
			assertEquals("4", answer(socket));
		}
		try (Socket other = connect()) {
			send(other, "get b\r");
			assertEquals("2", answer(other));
		}
	}

	private static Socket connect() throws IOException {
		Socket socket = new Socket("localhost", port);
		// A five-second read timeout makes a missing answer fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	private static void send(Socket socket, String text) throws IOException {
		socket.getOutputStream().write(text.getBytes());
		socket.getOutputStream().flush();
	}

	/**
	 * Reads one answer up to its carriage return.
	 */
	private static String answer(Socket socket) throws IOException {
		InputStream input = socket.getInputStream();
		StringBuilder text = new StringBuilder();
		int c;
		while ((c = input.read()) != '\r') {
			if (c < 0) {
				throw new IOException("Closed after " + text);
			}
			// Each byte is taken as one char, which holds for the ASCII answers tested here.
			text.append((char) c);
		}
		return text.toString();
	}
}
