/*
 * Holds a key, value and status that are set once in the constructor and returned unchanged by the
 * getters; nothing is checked, so null passes through.
 */
package infrastructure;

public class KVMessageImp implements KVMessage {
	private String key;
	private String value;
	private StatusType status;

	public KVMessageImp(String key, String value, StatusType status) {
		this.key = key;
		this.value = value;
		this.status = status;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public StatusType getStatus() {
		return status;
	}
}
