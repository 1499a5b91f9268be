/*
 * Drives KVClient through its console by piping System.in from the test and capturing System.out
 * in a buffer, with the client running on its own thread. Each typed line is followed by a wait
 * for the expected output. That output is searched for only after the last match, so an earlier
 * identical line cannot satisfy it. Setup waits for the welcome banner before any test types.
 * Teardown quits a client that is still running and restores the real standard output.
 */
package clientUi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import talraRix.KVServerTest;

/**
 * Console sessions through KVClient.run(), each line typed only after the output it waits for.
 */
public class KVClientTest {
	private PrintStream console = System.out;
	private PipedOutputStream keyboard;
	private ByteArrayOutputStream screen;
	/**
	 * Index in the screen text just past the last matched output; it only grows.
	 */
	private int seen;
	private Thread client;

	@Before
	public void startClient() throws Exception {
		keyboard = new PipedOutputStream();
		System.setIn(new PipedInputStream(keyboard));
		screen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(screen, true));
		client = new Thread(new KVClient());
		client.start();
		await("Welcome to EchoClient DLY. Version 2.0.");
	}

	/**
	 * Every session still running ends with quit.
	 */
	@After
	public void quit() throws Exception {
		try {
			if (client.isAlive()) type("quit", "Bye");
			client.join(5000);
		} finally {
			System.setOut(console);
		}
	}

	@Test
	public void testSession() throws Exception {
		int port = KVServerTest.StartServer();
		type("connect localhost " + port, "Server is: CONNECTED");
		type("put a 1", "Reply from server: Key Value stored");
		type("get a", "Reply from server: 1");
		type("disconnect", "Server is: DISCONNECTED");
	}

	@Test
	public void testErrorPaths() throws Exception {
		type("put a 1", "Communication is not stablished");
		type("connect localhost port", "Error. Port is not in a correct format.");

		type("loglevel warn", "New Log Level is WARN");
		type("loglevel", "Log Level WARN");
		// An unknown level name keeps WARN, so the reply still names it.
		type("loglevel nonsense", "New Log Level is WARN");
		type("loglevel info", "New Log Level is INFO");

		try (ServerSocket server = new ServerSocket(0)) {
			type("connect localhost " + server.getLocalPort(), "Server is: CONNECTED");
			// Closing the accepted socket on the server side is what the client reports as a lost
			// connection.
			Socket accepted = server.accept();
			accepted.close();
			await("Server is: CONNECTION_LOST");
		}

		// The end of input ends the client as quit does.
		keyboard.close();
		await("Bye");
		client.join(5000);
		assertFalse(client.isAlive());
	}

	private void type(String line, String expected) throws Exception {
		keyboard.write((line + "\n").getBytes());
		keyboard.flush();
		await(expected);
	}

	/**
	 * Waits until the expected text appears after what was already seen.
	 */
	private void await(String expected) throws Exception {
		// At most 100 checks, 50 ms apart, about five seconds in all, before failing.
		for (int i = 0; i < 100; i++) {
			String text = screen.toString();
			int found = text.indexOf(expected, seen);
			if (found >= 0) {
				seen = found + expected.length();
				return;
			}
			Thread.sleep(50);
		}
		fail("Expected \"" + expected + "\" after: " + screen.toString().substring(seen));
	}
}
