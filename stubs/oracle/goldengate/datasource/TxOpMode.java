package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: a handler processes each operation as it arrives (op) or all of a
 * transaction's operations at its commit (tx).
 */
public enum TxOpMode {
	op, tx
}
