package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: the kind of object a DDL operation changes.
 */
public enum ObjectType {
	TABLE
}
