/*
 * Callback interface for received text and for connection state changes from a socket.
 */
package clientCommunication;

public interface ClientSocketListener {
	void handleNewMessage(String msg);
	void handleStatus(SocketStatus socketStatus);
		
	public enum SocketStatus{
		CONNECTED,
		DISCONNECTED,
		CONNECTION_LOST
	}
}
