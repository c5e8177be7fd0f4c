package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class processes truncate operations by truncating the target HBase table
 * through the HBase writer.
 */
public class HBaseTruncateDBOperation extends HBaseAbstractDBOperation {
  /** Module logger */
  private static final Logger logger =
          LoggerFactory.getLogger(HBaseTruncateDBOperation.class);

  /**
   * Truncates the target table in HBase.
   *
   * @param currentTx The transaction that this op belongs to
   * @param op The operation which we want to process
   * @param tMeta Table metadata associated with this op
   *
   * @return Status of processing
   */
  @Override
  public GGDataSource.Status processOp(Tx currentTx, Op op, TableMetaData tMeta) {

    // The truncate is counted before the writer call, so failed truncates are counted too.
    logger.debug("Truncating table ["+op.getTableName().getOriginalName()+"]");
    operationData.incrementNumTruncates();
    String namespace = getHBaseNamespace(op.getTableName());
    // The table is addressed by namespace plus original short name, the same pair that insert and
    // update use for Put.
    return writer.truncate(namespace,op.getTableName().getOriginalShortName());
  }
}
