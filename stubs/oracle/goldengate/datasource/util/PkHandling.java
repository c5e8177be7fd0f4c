package oracle.goldengate.datasource.util;

/**
 * Stand-in for GoldenGate's Java adapter API: how a handler processes a primary key update.
 */
public enum PkHandling {
	PK_ABEND("abend"), PK_UPDATE("update"), PK_DELETE_INSERT("delete-insert");

	private final String action;

	PkHandling(String action) {
		this.action = action;
	}

	public boolean compareAction(String value) {
		return action.equalsIgnoreCase(value);
	}
}
