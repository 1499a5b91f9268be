package talraRix;

/**
 * Requests match these names against their first token upper-cased, so "get" also works.
 */
public enum Commands {

	PUT, // PUT key value
	GET // GET key
}
