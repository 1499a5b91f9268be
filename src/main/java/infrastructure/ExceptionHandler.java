/*
 * Prints only the exception's message to standard output, with no stack trace.
 */
package infrastructure;

/**
 * Tells the console user what went wrong with a command.
 */
public final class ExceptionHandler {
	public static void Handle(Exception ex) {
		System.out.println(ex.getMessage());
	}

	private ExceptionHandler(){}
}
