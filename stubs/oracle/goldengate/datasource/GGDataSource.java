package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: the data source whose callbacks answer with a {@link Status}.
 */
public interface GGDataSource {
	/** The result of a callback: OK goes on, ABEND stops the replication. */
	enum Status {
		OK, ABEND
	}
}
