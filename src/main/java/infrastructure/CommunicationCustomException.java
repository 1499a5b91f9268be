/*
 * A checked exception whose only content is the message given to its constructor.
 */
package infrastructure;

/**
 * A communication failure whose message is shown to the user as it is.
 */
public class CommunicationCustomException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommunicationCustomException(String message) {
		super(message);
	}
}
