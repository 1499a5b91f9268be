/*
 * Accepts TCP connections forever on one thread and hands each socket to a new thread, which
 * splits its text stream into messages ended by carriage returns. All connection threads share one
 * listener and lock on it, so notifyMessage never runs for two messages at once. Each call gets a
 * response callback that writes back to the same client, adds a trailing carriage return and
 * flushes.
 */
package serverCommunication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the port on every address and serves each client on a thread of its own. A message is
 * the text up to a carriage return; the listener gets each one without it, one call at a time.
 */
public class Server extends Thread {
	private int port;
	private CommunicationListener listener;

	public Server(int port, CommunicationListener listener) {
		this.port = port;
		this.listener = listener;
	}

	@Override
	public void run() {
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			while (true) {
				Socket client = serverSocket.accept();
				new Thread(() -> serve(client)).start();
			}
		} catch (IOException e) {
			// A failure to bind or accept ends the whole accept loop, not just one client.
			System.out.println("Error! Cannot listen on port " + port + ": " + e.getMessage());
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			// Text in the platform charset, as the client's Communication writes it.
			Reader input = new InputStreamReader(socket.getInputStream());
			PrintStream output = new PrintStream(socket.getOutputStream());
			IResponse response = message -> {
				output.print(message + "\r");
				output.flush();
			};
			// One read may hold part of a message or several.
			StringBuilder pending = new StringBuilder();
			char[] buffer = new char[1024];
			int read;
			while ((read = input.read(buffer)) >= 0) {
				pending.append(buffer, 0, read);
				int end;
				while ((end = pending.indexOf("\r")) >= 0) {
					String message = pending.substring(0, end);
					// Deleting through the terminator keeps the leftover text as the start of the
					// next message: "put a 1\rge" yields "put a 1" and leaves "ge".
					pending.delete(0, end + 1);
					synchronized (listener) {
						listener.notifyMessage(message, response);
					}
				}
			}
		} catch (IOException e) {
			// The client has gone away; only its own thread ends.
		}
	}
}
