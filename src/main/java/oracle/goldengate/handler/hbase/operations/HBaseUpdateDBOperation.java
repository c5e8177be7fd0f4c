/*
 * Turns an update op into one HBase Put built from its after image. The rowkey is made by joining
 * the key columns' after values with the configured delimiter, and the namespace comes from the
 * op's table name. Each after column becomes a cell in the configured column family. Token
 * processing then adds to the same Put before the writer sends it.
 */
package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;

import org.apache.hadoop.hbase.client.Put;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseUpdateDBOperation extends HBase1AbstractDBOperation {
  private static final Logger logger = LoggerFactory.getLogger(HBaseUpdateDBOperation.class);

  @Override
  public GGDataSource.Status processOp(Tx currentTx, Op op, TableMetaData tMeta) {
    String rowkey = "";
    operationData.incrementNumUpdates();

    /*
     * Create a rowkey for the PUT
     */
    boolean needKeyDelimiter = false;
    // Example: key values 7 and A with delimiter | give rowkey 7|A, while a null or empty
    // delimiter gives 7A.
    for (ColumnMetaData cmd : tMeta.getKeyColumns()) {
      // Add the delimiter if not the first key column
      if (needKeyDelimiter && operationData.getRowkeyDelimiter() != null
          && !operationData.getRowkeyDelimiter().isEmpty()) {
        rowkey += operationData.getRowkeyDelimiter();
      }
      rowkey += op.getColumn(cmd.getIndex()).getAfterValue();
      // From this point on, we need a delimiter
      needKeyDelimiter = true;
    }
    // A table with no key columns leaves rowkey empty, so the op abends instead of writing.
    if (rowkey == null || rowkey.isEmpty()) {
      logger
          .error("The rowkey is empty for update operation: table=["
              + op.getTableName() + "], op pos=" + op.getPosition()
              + ", tx pos=" + currentTx.getTranID());
      return GGDataSource.Status.ABEND;
    }
    String namespace = getHBaseNamespace(op.getTableName());
    
    /*
     * PUT a row for each successive op
     */
    Put p = writer.instantiatePut( namespace, op.getTableName().getOriginalShortName(), toBytesOperation(rowkey));
    for (Col c : op) {
      int index = c.getIndex();
      // Columns without an after image are left out, so the Put carries only the columns the
      // update supplied; null values are also dropped when omitting nulls is configured.
      if (c.getAfter() != null) {
        // Optionally, check whether the column is null
        if (operationData.getOmitNullValues() && c.getAfter().isValueNull()) {
          // Don't include in the PUT record
        } else {

          ColumnMetaData cMeta = tMeta.getColumnMetaData(index);

          byte[] colValue = getColumnValueBytes(c.getAfter(), cMeta);

          // operationData.getHBaseColumnFamilyNameBytes() is columnFamily:
          p.addColumn(operationData.getHBaseColumnFamilyNameBytes(),
              toBytesOperation(cMeta.getOriginalColumnName()),
              colValue);
        }
      }
    }
    this.processTokens(op, p);

    return writer.put(namespace, op.getTableName().getOriginalShortName(), p, rowkey);

  }
}
