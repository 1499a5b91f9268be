/*
 * Key-value operations the console uses: connect to and disconnect from a server, send put and get
 * requests, and register listeners for replies.
 */
package elleVik;

import infrastructure.KVMessage;

public interface KVStorageInterface {
    void connect(String ip, String port) throws Exception;
    void disconnect() throws Exception;
    KVMessage put(String key, String value) throws Exception;
    KVMessage get(String key) throws Exception;
     
    void AddListener(KVStorageListener myKVStorageListener);
}
