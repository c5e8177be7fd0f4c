package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: a token (key and value) carried by an operation.
 */
public class DsToken {
	private final String key;
	private final String value;

	public DsToken(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
