/*
 * A Runnable text connection that sends, receives and reports events to registered listeners.
 */
package clientCommunication;

public interface ICommunication extends Runnable {
    void disconnect();
    void SendMessage(String message) throws Exception;
    String ReceiveMessage() throws Exception;     
     
    void addListener(ClientSocketListener listener);
}
