package oracle.goldengate.datasource.adapt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.DsMetaData;

/**
 * Stand-in for GoldenGate's Java adapter API: a view of a transaction, iterable over its buffered operations.
 */
public class Tx implements Iterable<Op> {
	private final DsTransaction transaction;
	private final DsConfiguration config;

	public Tx(DsTransaction transaction, DsMetaData metaData, DsConfiguration config) {
		this.transaction = transaction;
		this.config = config;
	}

	@Override
	public Iterator<Op> iterator() {
		List<Op> ops = new ArrayList<Op>();
		for (DsOperation operation : transaction.getOperations()) {
			ops.add(new Op(operation, operation.getTableMetaData(), config));
		}
		return ops.iterator();
	}

	public String getTranID() {
		return transaction.getTranID();
	}

	public int getTotalOps() {
		return transaction.getOperations().size();
	}

	public int getSize() {
		return transaction.getOperations().size();
	}

	public long getTimestamp() {
		return transaction.getTimestamp();
	}
}
