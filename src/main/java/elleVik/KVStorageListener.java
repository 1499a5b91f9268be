/*
 * Receives reply and status text for display, already formatted as one string.
 */
package elleVik;

public interface KVStorageListener {
    void handleReply(String message);
}
