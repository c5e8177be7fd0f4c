package oracle.goldengate.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GoldenGate's Java adapter API: a replicated transaction and the operations the host has added to it.
 */
public class DsTransaction {
	private final String tranID;
	private final long timestamp = System.currentTimeMillis();
	private final List<DsOperation> operations = new ArrayList<DsOperation>();

	public DsTransaction(String tranID) {
		this.tranID = tranID;
	}

	public String getTranID() {
		return tranID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void addOperation(DsOperation operation) {
		operations.add(operation);
	}

	public List<DsOperation> getOperations() {
		return operations;
	}
}
