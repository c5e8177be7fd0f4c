package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: one column value of a before or after image; a binary column also
 * holds its raw bytes.
 */
public class DsColumn {
	private final String value;
	private final byte[] binary;

	public DsColumn(String value, byte[] binary) {
		this.value = value;
		this.binary = binary;
	}

	public boolean isValueNull() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public byte[] getBinary() {
		return binary;
	}
}
