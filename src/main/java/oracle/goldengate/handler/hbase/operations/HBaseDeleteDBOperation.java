/*
 * Deletes one HBase row whose key is built from the before images of the table's key columns.
 */
package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;

import org.apache.hadoop.hbase.client.Delete;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for processing a delete operation on a HBase database.
 */
public class HBaseDeleteDBOperation extends HBaseAbstractDBOperation {
	private static final Logger logger = LoggerFactory.getLogger(HBaseDeleteDBOperation.class);

	@Override
	public GGDataSource.Status processOp(Tx currentTx, Op op, TableMetaData tMeta) {
		String rowkey = "";
		
		// The delete is counted before validation, so an aborted delete still increments the
		// counters.
		this.operationData.incrementNumDeletes();

		boolean needKeyDelimiter = false;
		
		// Before values are joined in key column order, with the delimiter between them only when
		// it is non-empty; keys 42 and A give 42|A with delimiter |, and 42A with an empty
		// delimiter.
		for (ColumnMetaData cmd : tMeta.getKeyColumns()) {
			if (needKeyDelimiter == true) {
				if (this.operationData.getRowkeyDelimiter() != null && !this.operationData.getRowkeyDelimiter().isEmpty()) {
					rowkey = rowkey + this.operationData.getRowkeyDelimiter();
				}
			}
			rowkey = rowkey + op.getColumn(cmd.getIndex()).getBeforeValue();
			needKeyDelimiter = true;
		}
		
		// A table with no key columns leaves the row key empty, which returns ABEND instead of
		// issuing a delete.
		if (rowkey == null || rowkey.isEmpty()) {
			logger.error("The rowkey is empty for delete operation: table=[" + op.getTableName() + "], op pos=" + 
					op.getPosition() + ", tx pos=" + currentTx.getTranID());
			return GGDataSource.Status.ABEND;
		}

		String namespace = getHBaseNamespace(op.getTableName());
		Delete d = this.writer.instatiateDelete(namespace, op.getTableName().getOriginalShortName(), this.toBytesOperation(rowkey));

		return this.writer.delete(namespace, op.getTableName().getOriginalShortName(), d, rowkey);
	}
}
