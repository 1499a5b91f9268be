/*
 * Callback for each incoming text message, answered through the response handle passed with it.
 */
package serverCommunication;

public interface CommunicationListener {
	public void notifyMessage(String message, IResponse response);

}
