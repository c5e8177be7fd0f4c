/*
 * Applies an update that changes key columns as a delete followed by an insert of the same op. The
 * insert runs only when the delete returns OK, so a failed delete skips the insert and its status
 * is returned.
 */
package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;

public class HBasePkUpdateDBOperation extends HBaseAbstractDBOperation {
  // Delete and insert operations. These are used to execute primary update
  // operation. Primary update operation means update of key columns.
  private HBaseAbstractDBOperation deleteOperation;
  private HBaseAbstractDBOperation insertOperation;

  public HBasePkUpdateDBOperation() {
  }

  public void setDeleteOperation(HBaseAbstractDBOperation deleteOp) {
    this.deleteOperation = deleteOp;
  }

  public void setInsertOperation(HBaseAbstractDBOperation insertOp) {
    this.insertOperation = insertOp;
  }

  @Override
  public GGDataSource.Status processOp(Tx currentTx, Op op, TableMetaData tMeta) {
    GGDataSource.Status status = GGDataSource.Status.OK;
    // Both setters must have been called before this point, or the call on a null delegate throws
    // a NullPointerException.
    status = deleteOperation.processOp(currentTx, op, tMeta);
    if (status == GGDataSource.Status.OK) {
      status = insertOperation.processOp(currentTx, op, tMeta);
    }
    return status;
  }
}
