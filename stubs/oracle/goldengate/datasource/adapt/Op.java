package oracle.goldengate.datasource.adapt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

/**
 * Stand-in for GoldenGate's Java adapter API: a view of an operation, iterable over the columns of its table.
 */
public class Op implements Iterable<Col> {
	private final DsOperation operation;
	private final TableMetaData tableMeta;

	public Op(DsOperation operation, TableMetaData tableMeta, DsConfiguration config) {
		this.operation = operation;
		this.tableMeta = tableMeta;
	}

	@Override
	public Iterator<Col> iterator() {
		List<Col> cols = new ArrayList<Col>();
		for (int i = 0; i < tableMeta.getNumColumns(); i++) {
			cols.add(getColumn(i));
		}
		return cols.iterator();
	}

	public DsOperation getOperation() {
		return operation;
	}

	public DsOperation.OpType getOpType() {
		return operation.getOperationType();
	}

	public TableName getTableName() {
		return tableMeta.getTableName();
	}

	public TableMetaData getTableMeta() {
		return tableMeta;
	}

	public Col getColumn(int index) {
		return new Col(index, operation.getBefore(index), operation.getAfter(index));
	}

	public String getPosition() {
		return operation.getPosition();
	}

	public long getTimestamp() {
		return operation.getTimestamp();
	}
}
