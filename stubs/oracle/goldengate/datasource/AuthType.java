package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: how a handler authenticates to its target.
 */
public enum AuthType {
	none, kerberos
}
