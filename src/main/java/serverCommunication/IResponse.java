/*
 * Carries one reply string back for a message given to a CommunicationListener.
 */
package serverCommunication;

public interface IResponse {
	public void sendResponse(String message);

}
