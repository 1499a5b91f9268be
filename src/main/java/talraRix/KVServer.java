/*
 * Runs an in-memory key-value store. The main method parses the port, and the constructor starts a
 * Server with this object as its listener. Each message is split on spaces and applied to a
 * HashMap. GET returns a stored value, and PUT stores a new key but refuses to overwrite an
 * existing one. Replies are the value, a confirmation, or an ERROR text.
 */
package talraRix;

import java.util.HashMap;
import java.util.Map;

import serverCommunication.CommunicationListener;
import serverCommunication.IResponse;
import serverCommunication.Server;

public class KVServer implements CommunicationListener {

	private Server server;
	Map<String, String> keyValueStorage = new HashMap<String, String>();

	public KVServer(int port) {
		server = new Server(port, this);
		server.start();
		System.out.println("Running ...");
	}

	public static void main(String[] args) {

		try {
			if (args.length != 1) {
				System.out.println("Error! Invalid number of arguments!");
				System.out.println("Usage: Server <port>!");
			} else {

				int port = Integer.parseInt(args[0]);
				new KVServer(port);

			}
		} catch (NumberFormatException nfe) {
			System.out.println("Error! Invalid argument <port>! Not a number!");
			System.out.println("Usage: Server <port>!");
			System.exit(1);
		}

	}

	@Override
	public void notifyMessage(String message, IResponse response) {

		// Splits on single spaces, so "PUT a b c" stores "b" and drops "c".
		String[] tokens = message.split(" ");
		String result;
		try {
			result = handleMessage(tokens);
		} catch (Exception e1) {
			// A short message such as "GET" alone makes tokens[1] throw an index exception, whose
			// message becomes the error text.
			result = "ERROR: " + e1.getMessage();
		}
		// Null means a successful PUT.
		if (result == null) {
			result = "Key Value stored";
		}
		response.sendResponse(result);

	}

	private String handleMessage(String[] tokens) throws Exception {

		String result = null;

		// The command word is case-insensitive, so "get" matches GET.
		if (tokens[0].toUpperCase().equals(Commands.GET.toString())) {
			// GET 
			String key = tokens[1];
			if (!keyValueStorage.containsKey(key)) {
				throw new Exception("Object does not exist");
			}
			result = keyValueStorage.get(key);

		} else if (tokens[0].toUpperCase().equals(Commands.PUT.toString())) {
			// PUT 
			String key = tokens[1];
			String value = tokens[2];
			if (keyValueStorage.containsKey(key)) {
				throw new Exception("Value already exists");
			}
			keyValueStorage.put(key, value);
		} else {
			throw new Exception("Unknown command");
		}

		return result;
	}

}
