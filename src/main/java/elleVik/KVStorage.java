/*
 * Adapts the connection layer to key-value calls. connect builds a Communication for the given
 * address and starts it on a new thread, and put and get send text over it. Socket events come
 * back through the ClientSocketListener methods, which reword them and forward them to each
 * KVStorageListener. The communication field is the only link to the current connection, and null
 * means not connected.
 */
package elleVik;

import clientCommunication.ClientSocketListener;
import clientCommunication.Communication;
import clientCommunication.ICommunication;

import infrastructure.CommunicationCustomException;
import infrastructure.KVMessage;
import infrastructure.KVMessageImp;

import java.util.HashSet;
import java.util.Set;

public class KVStorage implements KVStorageInterface, ClientSocketListener{
	private String ipaddress;
    private String port;
    private ICommunication communication;    
    private Set<KVStorageListener> listeners = new HashSet<KVStorageListener>();
    
    @Override
    public void connect(String ip, String port) throws CommunicationCustomException
    {
        ipaddress = ip;
        this.port = port;
        ICommunication previous = communication;
        // Built before the old connection is closed, so a bad port throws here and leaves any
        // existing connection in place.
        communication = new Communication(this.port, ipaddress);
        // A connection already open is closed, so its socket and thread don't stay open.
        if (previous != null) previous.disconnect();
        // Registered before the thread starts, so the CONNECTED status reaches this object.
        communication.addListener(this);
        
        Thread t = new Thread(communication);
        t.start();
    }

    @Override
    public void disconnect() throws Exception
    {        
        if (communication != null) communication.disconnect();
        // Cleared so that put and get refuse to send until connect is called again.
        communication = null;
    }
    
    @Override
    public KVMessage put(String key, String value) throws Exception
    {
        if (communication == null) throw new Exception("Communication is not stablished");
        
        // Only the value goes over the wire. The returned message just echoes the request with
        // status PUT; the server's answer arrives later through handleNewMessage.
        communication.SendMessage(value);
        
        return new KVMessageImp(key, value, KVMessage.StatusType.PUT);
    }

    @Override
    public KVMessage get(String key) throws Exception
    {
        if (communication == null) throw new Exception("Communication is not stablished");
        
        // The returned message repeats the key as its value with status GET; any stored value
        // arrives later as reply text.
        communication.SendMessage(key);
        
        return new KVMessageImp(key, key, KVMessage.StatusType.GET);
    }  

    @Override
    public void AddListener(KVStorageListener listener)
    {
        listeners.add(listener);
    }    
    
    @Override
    public void handleNewMessage(String msg) {
        for (KVStorageListener listener : listeners)
        {
            listener.handleReply("Reply from server: " + msg);
        }        
    }
	
	@Override
	public void handleStatus(SocketStatus status) {
		for (KVStorageListener listener : listeners)
        {
            listener.handleReply("Server is: " + status.toString());
        }  
	}
}
