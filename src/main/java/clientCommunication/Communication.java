/*
 * Runs a TCP client connection on its own thread. run opens the socket, tells each registered
 * listener it is connected, then loops reading bytes and passing each chunk to the listeners as
 * text until it is stopped or the stream fails. SendMessage writes from the caller's thread.
 * disconnect and tearDownConnection share the isRunning flag and the socket fields with the reader
 * loop. Clearing the flag before the streams are closed lets the loop tell a requested stop from a
 * lost connection.
 */
package clientCommunication;

import infrastructure.CommunicationCustomException;
import infrastructure.LoggingManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class Communication implements ICommunication {
	private Socket myClientConnection;
    private InputStream myInputStream;
    private OutputStream myOutputStream;
    private Logger logger = LoggingManager.CreateClientLogger(Communication.class);
    /**
     * Each listener gets every status change and every received chunk; being a set, adding an
     * equal listener again has no effect.
     */
    private Set<ClientSocketListener> listeners = new HashSet<ClientSocketListener>();
    
    private int port = 6666;
    private String ipAddress;
    
    /**
     * Volatile because disconnect may clear it on another thread while run is looping; false marks
     * a stop that was asked for or already handled.
     */
    private volatile boolean isRunning;
    
    /**
     * The port arrives as text; a value like "abc" fails parsing and becomes a
     * CommunicationCustomException, so no object with a bad port is built. No connection is made
     * here; run does that.
     */
    public Communication(String port, String ipaddress) throws CommunicationCustomException{
        ipAddress = ipaddress;
        try {
        	    this.port = Integer.parseInt(port);	
        } catch (NumberFormatException ex){
        	throw new CommunicationCustomException ("Error. Port is not in a correct format.");
        }
    }

    public void run(){
        try
        {
            // Set before connecting, so the finally block still calls disconnect when opening the
            // socket fails.
            isRunning = true;
            
            myClientConnection = new Socket(ipAddress, port);
            myOutputStream = myClientConnection.getOutputStream();
            myInputStream = myClientConnection.getInputStream();
            for (ClientSocketListener listener : listeners)
            {
            	listener.handleStatus(ClientSocketListener.SocketStatus.CONNECTED);
            }
            
            while (isRunning) 
            {
                try {
                    // Blocks until at least one byte arrives; a stream at its end, or a socket
                    // closed by disconnect, ends in an IOException.
                    String latestMsg = ReceiveMessage();
                    for (ClientSocketListener listener : listeners)
                    {
                    	listener.handleNewMessage(latestMsg);
                    }
                    
                    	
                } catch (IOException ioe) {
                	// A false flag means tearDownConnection already ran, as when disconnect closed
                	// the socket under this read, so nothing is reported. Otherwise the connection
                	// is closed here and listeners hear CONNECTION_LOST. Either way the flag is
                	// false afterwards and the loop ends.
                	if (isRunning) {
                		logger.error("Connection lost!");
                		try {
                               	tearDownConnection();
                               	for(ClientSocketListener listener : listeners) {
                            		listener.handleStatus(ClientSocketListener.SocketStatus.CONNECTION_LOST);
                           	}
                           } catch (IOException e) {
                           	logger.error("Unable to close connection!");
                           }
                    }                  
                }                
            }
        }
        catch (IOException ioe){
            logger.error("Connection could not be established!");
        }
        finally {
        	// Still true when run was left without a teardown, such as when the socket could not
        	// be opened.
        	if (isRunning){
        		disconnect();
        	}
        }
    }

    public synchronized void disconnect(){
        logger.info("disconnecting ...");
        try {
            // With no open socket there is nothing to close and no DISCONNECTED status is sent, so
            // calling this twice notifies listeners at most once.
            if (myClientConnection != null) {
                tearDownConnection();
                for (ClientSocketListener listener : listeners) {
            			listener.handleStatus(ClientSocketListener.SocketStatus.DISCONNECTED);
            		}
            }
        } catch (IOException ioe) {
            logger.error("Unable to close connection!");
        }    
    }

    private synchronized void tearDownConnection() throws IOException {
        // Cleared first, so the reader loop that then fails on the closed stream treats it as a
        // requested stop rather than a lost connection.
        isRunning = false;
        logger.info("tearing down connection ..."); 
        
        if (myClientConnection != null){
            myInputStream.close();
            myOutputStream.close();
            myClientConnection.close();
            // Nulling the field turns later calls here and in disconnect into no-ops, and makes
            // SendMessage throw instead of writing.
            myClientConnection = null;
            logger.info("connection closed!");            
        }
    }

	@Override
	public void SendMessage(String message) throws Exception {
        // The text becomes bytes in the platform default charset and is written with no delimiter
        // added, so callers supply their own terminator.
        if (myClientConnection != null && !myClientConnection.isClosed())
        {
            send(message.getBytes());
        }
        else
        {
            throw new CommunicationCustomException("Error. There is no connection available or connection has been lost.");
        }
    }

	@Override
    public String ReceiveMessage() throws IOException {
        return new String(receive());
    }

    private byte[] receive() throws IOException {
        //use a default buffer size when no bytes are available yet
    		logger.info("Reading bytes");
		int bytesAvailable = myInputStream.available();
		if (bytesAvailable == 0)
		{
			// With nothing buffered yet, a 100-byte buffer is used and read blocks for data. If 30
			// bytes are already waiting, the buffer is exactly 30 bytes instead.
			bytesAvailable = 100;
		}
        byte[] message = new byte[bytesAvailable];
        // read returns -1 only at end of stream, and this turns it into an IOException so run
        // handles it like any other read failure.
        int bytesRead = myInputStream.read(message);
        if (bytesRead < 0)
        {
            throw new IOException("End of stream reached");
        }
        // Trims the buffer to what was read: with a 100-byte buffer and 12 bytes read, 12 bytes
        // are returned.
        return java.util.Arrays.copyOf(message, bytesRead);
    }

    private void send (byte[] message) throws Exception
    {
    	logger.info("Writting bytes");
        myOutputStream.write(message);
        // Flushed so the bytes go out now instead of waiting in a buffer.
        myOutputStream.flush();
    }
    
    public void addListener(ClientSocketListener listener){
        listeners.add(listener);
    }
}
