package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

/**
 * An abstract class that defines the interface for operations on an HBase database.
 */
public abstract class HBaseAbstractDBOperation {
	/** Contains the configurable data common to all operations. */
	protected HBaseDBOperationData operationData;

	/**
	 * The writer that all operations use to send writes to the database.
	 */
	protected HBaseWriter writer;

    /**
     * The name generator that maps a table name to an HBase namespace.
     */
    private HBaseNameGenerator nameGenerator = new HBaseNameGenerator();

    protected static final String TOKENS_COL_NAME = "tokens";

	/**
	 * Configure the handler properties that all operations need for configuration.
	 *
	 * @param od Contains the common configuration data.
	 */
	public void setOperationData(HBaseDBOperationData od) {
		this.operationData = od;
	}

	/**
	 * Set the db writer to be used for write operations.
	 *
	 * @param writer The db writer.
	 */
	public void setHBaseWriter(HBaseWriter writer) {
		this.writer = writer;
	}

	/**
	 * Process the operation against the database.
	 *
	 * @param currentTx The current transaction.
	 * @param op The operation to be processed against the database.
	 * @param tMeta The table metadata.
	 * @return The status of the operation processing.
	 */
	public abstract GGDataSource.Status processOp(Tx currentTx, Op op, TableMetaData tMeta);

    protected String getHBaseNamespace(TableName tn) {
        return this.nameGenerator.getHBaseNamespace(tn);
    }

	/**
	 * Uses the configured charset, or the platform default when no encoding has been set.
	 */
	protected byte[] toBytesOperation(String str) {
		return operationData.toBytes(str);
	}

	/**
	 * Null columns map to the configured null representation bytes. ASCII columns with the binary
	 * subtype return their raw bytes. Every other value goes through its string form and the
	 * configured charset.
	 */
	protected byte[] getColumnValueBytes(DsColumn column, ColumnMetaData cmeta) {
		byte[] rtn;

		if (column.isValueNull()) {
			rtn = operationData.getNullValueRepresentationBytes();
		}
		else {
			switch (cmeta.getDataType().getGGDataType()) {
				case GG_ASCII_F:
				case GG_ASCII_V:
					if (cmeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY) {
						rtn = column.getBinary();
						// Returns here so raw binary is never re-encoded through the charset; only
						// the ASCII cases that are not binary break out to the string path.
						return rtn;
					}
					break;
				default:
					break;
			}
			String value = column.getValue();
			rtn = toBytesOperation(value);
		}

		return rtn;
	}
}
