/*
 * Adapts data-source listener callbacks into HBase writes. Setters store configuration in one
 * shared HBaseDBOperationData before init runs. init logs a summary, authenticates, and builds the
 * writer factory and then the operation factory from that same object. Each change record becomes
 * an Op that processOp dispatches by operation type. In operation mode this happens as each record
 * arrives; otherwise the buffered records are replayed at commit. A commit flushes the writer's
 * tables only when all processing succeeded, and destroy closes the writer.
 */
package oracle.goldengate.handler.hbase;

import java.io.IOException;
import java.util.Iterator;

import oracle.goldengate.datasource.AbstractHandler;
import oracle.goldengate.datasource.AuthType;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.format.NgUtil;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.util.PkHandling;
import oracle.goldengate.handler.hbase.operations.HBaseAbstractDBOperation;
import oracle.goldengate.handler.hbase.operations.HBaseDBOperationData;
import oracle.goldengate.handler.hbase.operations.HBaseDBOperationFactory;
import oracle.goldengate.handler.hbase.operations.HBaseWriterFactory;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseHandler extends AbstractHandler {
	private static final Logger logger = LoggerFactory.getLogger(HBaseHandler.class);

	/**
	 * Created at construction so setters called before init have somewhere to store values. The
	 * same instance later goes to both factories, and it also holds the counters that reportStatus
	 * reads.
	 */
	private HBaseDBOperationData operationData = new HBaseDBOperationData();
	/**
	 * Null until init succeeds. processOp depends on it being set.
	 */
	private HBaseDBOperationFactory operationFactory;
	/**
	 * Null until init gets past authentication. destroy checks for null because init can fail
	 * before this is assigned.
	 */
	private HBaseWriterFactory writerFactory;

	public HBaseHandler() {
		// Passes operation mode as the default. operationAdded and transactionCommit read the mode
		// back through isOperationMode to choose when records are processed.
		super(TxOpMode.op);
	}

	@Override
	public void init(DsConfiguration conf, DsMetaData metaData) {
		// Runs first so getMode, getIncludeTokens and the authentication getters reflect the
		// configuration before the summary and authentication use them.
		super.init(conf, metaData);
		// The summary is only assembled when info logging is on. It reports the settings and
		// changes nothing.
		if (logger.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("**** Begin HBase Handler - Configuration Summary ****");
			sb.append(System.lineSeparator());
			sb.append("  Mode of operation is set to ");
			sb.append(getMode());
			sb.append(".");
			sb.append(System.lineSeparator());

			if (operationData.getEncoding() == null) {
				sb.append("  HBase data will be encoded using the native system encoding.");
			} else {
				sb.append("  HBase data will be encoded using the [");
				sb.append(operationData.getEncoding().displayName());
				sb.append("] character set.");
			}
			sb.append(System.lineSeparator());
			if (operationData.getPkUpdateHandling() == PkHandling.PK_ABEND) {
				sb.append("  In the event of a primary key update, the HBase Handler will ABEND.");
			} else if (operationData.getPkUpdateHandling() == PkHandling.PK_UPDATE) {
				sb.append("  In the event of a primary key update, the HBase Handler will process it as a normal update.");
			} else {
				sb.append("  In the event of a primary key update, the HBase Handler will process it as a delete and an insert.");
			}
			sb.append(System.lineSeparator());
			sb.append("  HBase column data will use the column family name [");
			sb.append(operationData.getHBaseColumnFamilyName());
			sb.append("].");
			sb.append(System.lineSeparator());

			if (getIncludeTokens()) {
				sb.append("  The HBase Handler will include tokens in a column named \"tokens\".");
			} else {
				sb.append("  The HBase Handler will not include tokens in the HBase data.");
			}
			sb.append(System.lineSeparator());
			sb.append("  The HBase Handler has been configured to use [");
			sb.append(operationData.getKeyValueDelimiter());
			sb.append("] as the delimiter between keys and values.");
			sb.append(System.lineSeparator());
			sb.append("  The HBase Handler has been configured to use [");
			sb.append(operationData.getKeyValuePairDelimiter());
			sb.append("] as the delimiter between key values pairs.");
			sb.append(System.lineSeparator());
			sb.append("  The HBase Handler has been configured to output [");
			sb.append(operationData.getNullValueRepresentation());
			sb.append("] for null values.");
			sb.append(System.lineSeparator());
			sb.append("  The HBase Handler rowkey delimiter is set to [");
			sb.append(operationData.getRowkeyDelimiter());
			sb.append("].");
			sb.append(System.lineSeparator());

			if (operationData.getOmitNullValues()) {
				sb.append("  The HBase Handler will omit null column values from HBase.");
			} else {
				sb.append("  The HBase Handler will propagate null column values to HBase.");
			}
			sb.append(System.lineSeparator());
			if(operationData.getHBase20Compatible()) {
				sb.append("  The HBase Handler has been configured to use the HBase 2.x interface.");
			} else {
				sb.append("  The HBase Handler has been configured to use the HBase 1.0 interface.");
			}
			sb.append(System.lineSeparator());
			if(operationData.getSetHBaseOperationTimestamp()) {
				sb.append("  The HBase Handler will set the timestamp for HBase puts and deletes from the client side.");
			} else {
				sb.append("  The HBase Handler will not set the timestamp for HBase puts and deletes from the client side.  The HBase server will set the timestamp.");
			}
			sb.append(System.lineSeparator());
			sb.append("  Hbase Handler Authentication type has been configured to use [");
			sb.append(getAuthType()).append("]");
			sb.append(System.lineSeparator());
			// Principal and keytab path are only listed for Kerberos authentication.
			if(getAuthType() == AuthType.kerberos) {
				sb.append("    Kerberos Principal [").append(getKerberosPrincipal()).append("]");
				sb.append(System.lineSeparator());
				sb.append("    Kerberos keytab file path [").append(getKerberosKeytabFile()).append("]");
				sb.append(System.lineSeparator());
			}
			sb.append("**** End HBase Handler - Configuration Summary ****");
			sb.append(System.lineSeparator());
			logger.info(sb.toString());
		}

		try {
			// The order matters. Credentials are copied into operationData before authenticate.
			// The writer factory is initialised only after that. The operation factory is built
			// last because it needs the writer that the initialised writer factory returns.
			operationData.setKerberosKeytabFile(getKerberosKeytabFile());
			operationData.setAuthType(getAuthType());
			operationData.setKerberosPrincipal(getKerberosPrincipal());
			this.operationData.authenticate();

			this.writerFactory = new HBaseWriterFactory();

			this.writerFactory.init(this.operationData);

			this.operationFactory = new HBaseDBOperationFactory();

			this.operationFactory.init(this.operationData, this.writerFactory.getHBaseWriter());
		} catch (Exception e) {
			logger.error("Failed to initialize the HBase handler.", e);
			throw new ConfigException("Failed to initialize the HBase handler.", e);
		}
	}

	public void setHBaseColumnFamilyName(String cfName) {
		this.operationData.setHBaseColumnFamilyName(cfName);
	}

	public void setHBaseAutoFlush(String af) {
		// Boolean.parseBoolean gives true only for "true" in any letter case. Null or any other
		// text, such as "yes", gives false.
		boolean autoFlush = Boolean.parseBoolean(af);

		this.operationData.setHBaseAutoFlush(autoFlush);
	}

	@Override
	public void setIncludeTokens(String it) {
		// The superclass parses the string. The resulting flag is copied so the operation objects
		// use the same value the handler reports.
		super.setIncludeTokens(it);

		this.operationData.setIncludeTokens(getIncludeTokens());
	}

	public void setKeyValueDelimiter(String delim) {
		// Both key/value delimiters go through NgUtil.unwrapCData before storage, unlike the
		// rowkey delimiter, which is stored as given.
		this.operationData.setKeyValueDelimiter(NgUtil.unwrapCData(delim));
	}

	public void setKeyValuePairDelimiter(String delim) {
		this.operationData.setKeyValuePairDelimiter(NgUtil.unwrapCData(delim));
	}

	public void setEncoding(String encoding) {
		this.operationData.setEncoding(encoding);
	}

	public void setPkUpdateHandling(String handling) {
		PkHandling pkHandling;
		// Each PkHandling is tried in turn through compareAction. For example, a misspelled value
		// matches none of them, logs a warning and ends up as PK_ABEND, the same as an explicit
		// abend setting.
		if (PkHandling.PK_ABEND.compareAction(handling)) {
			pkHandling = PkHandling.PK_ABEND;
		} else if (PkHandling.PK_UPDATE.compareAction(handling)) {
			pkHandling = PkHandling.PK_UPDATE;
		} else if (PkHandling.PK_DELETE_INSERT.compareAction(handling)) {
			pkHandling = PkHandling.PK_DELETE_INSERT;
		} else {
			logger.warn(new StringBuilder("The value in the HBase Handler of [").append(handling).append("] for primary key handling is not valid.  ").append("The default behavior is to ABEND").toString());

			pkHandling = PkHandling.PK_ABEND;
		}
		this.operationData.setPkUpdateHandling(pkHandling);
	}

	public void setNullValueRepresentation(String nullValue) {
		this.operationData.setNullValueRepresentation(nullValue);
	}

	public void setHBase20Compatible(boolean compatible) {
		this.operationData.setHBase20Compatible(compatible);
	}

	public void setRowkeyDelimiter(String delim) {
		this.operationData.setRowkeyDelimiter(delim);
	}

	public void setSetHbaseOperationTimestamp(boolean sot) {
		this.operationData.setSetHBaseOperationTimestamp(sot);
	}

	public void setOmitNullValues(boolean omitNulls) {
		this.operationData.setOmitNullValues(omitNulls);
	}

	@Override
	public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
		logger.debug("Invoked HBase Handler method \"transactionBegin\".");
		// Begin only delegates and logs. No HBase work happens until operations arrive or the
		// transaction commits.
		super.transactionBegin(e, tx);
		if (logger.isDebugEnabled()) {
			String eventFormat = String.format("Received begin tx event, numTx=%d : position=%s", this.operationData.getNumTxs(), tx.getTranID());
			logger.debug(eventFormat);
		}
		return GGDataSource.Status.OK;
	}

	@Override
	public GGDataSource.Status operationAdded(DsEvent e, DsTransaction transaction, DsOperation operation) {
		logger.debug("Invoked HBase Handler method \"operationAdded\".");
		GGDataSource.Status status = GGDataSource.Status.OK;
		super.operationAdded(e, transaction, operation);
		// In operation mode the record is written immediately and a failing status is returned at
		// once. In transaction mode nothing is written here, because the record is replayed from
		// the transaction at commit.
		if (isOperationMode()) {
			Tx tx = new Tx(transaction, getMetaData(), getConfig());
			TableMetaData tMeta = operation.getTableMetaData();
			Op op = new Op(operation, tMeta, getConfig());

			status = processOp(tx, op);
		}
		return status;
	}

	@Override
	public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction transaction) {
		logger.debug("Invoked HDFS Handler method \"transactionCommit\".");
		super.transactionCommit(e, transaction);
		GGDataSource.Status status = GGDataSource.Status.OK;

		// Counted before any processing, so transactions that later fail are still included in the
		// count.
		this.operationData.incrementNumTxs();

		Tx tx = new Tx(transaction, getMetaData(), getConfig());
		if (!isOperationMode()) {
			// Transaction mode: process buffered operations, stopping at the first failure
			Iterator<Op> iterator = tx.iterator();
			while (iterator.hasNext()) {
				Op op = iterator.next();
				status = processOp(tx, op);
				if (status != GGDataSource.Status.OK)
					break;
			}
		}
		// Flushes only when every step so far returned OK. In operation mode status is still OK
		// here, so the flush always runs. In transaction mode with three buffered records where
		// the second returns ABEND, the third is skipped, no flush happens, and ABEND is returned.
		if (status == GGDataSource.Status.OK) {
			logger.debug(new StringBuilder().append("Calling HBase flush for transaction commit pos=").append(tx.getTranID()).toString());

			// The flush result replaces status, so a failed flush fails the commit even when every
			// record succeeded.
			status = this.writerFactory.getHBaseWriter().flushTables();
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("  Received transaction commit event, transaction count=").append(this.operationData.getNumTxs()).append(", pos=").append(tx.getTranID()).append(" (total_ops= ").append(tx.getTotalOps()).append(", buffered=").append(tx.getSize()).append(")").append(", ts=").append(tx.getTimestamp()).toString());
		}

		return status;
	}

	/**
	 * Looks up a per-type handler from the operation factory and delegates the write to it. A
	 * missing handler and any thrown exception both become ABEND, so callers only ever deal with
	 * status values.
	 */
	public GGDataSource.Status processOp(Tx currentTx, Op op) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("Process operation: table=[").append(op.getTableName()).append("]").append(", op pos=").append(op.getPosition()).append(", tx pos=").append(currentTx.getTranID()).append(", op ts=").append(op.getTimestamp()).toString());
		}

		GGDataSource.Status status = GGDataSource.Status.OK;
		try {
			TableMetaData tMeta = op.getTableMeta();

			HBaseAbstractDBOperation operation = this.operationFactory.getDBOperation(op.getOpType());
			// A null handler means the factory has no mapping for this operation type.
			if (operation == null) {
				logger.error(new StringBuilder().append("The operation type ").append(op.getOpType()).append(" on  operation: table=[").append(op.getTableName()).append("]").append(", op pos=").append(op.getPosition()).append(", tx pos=").append(currentTx.getTranID()).append(", op ts=").append(op.getTimestamp()).append(" resulted in a null operation handler.  The operation is not supported by the HBase Handler.").toString());

				// Returns early, so the generic failure log below is not written for this case.
				return GGDataSource.Status.ABEND;
			}

			status = operation.processOp(currentTx, op, tMeta);
			// The handler's own status is passed through unchanged. The handler only adds a log
			// line on failure.
			if (status != GGDataSource.Status.OK) {
				logger.error(new StringBuilder().append("Failed to Process operation: table=[").append(op.getTableName()).append("]").append(", op pos=").append(op.getPosition()).append(", tx pos=").append(currentTx.getTranID()).append(", op ts=").append(op.getTimestamp()).toString());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder().append("Processing operation type ").append(op.getOpType()).append(" on  operation: table=[").append(op.getTableName()).append("]").append(", op pos=").append(op.getPosition()).append(", tx pos=").append(currentTx.getTranID()).append(", op ts=").append(op.getTimestamp()).append(" resulted in a failure of the HBase handler.").toString(), e);

			status = GGDataSource.Status.ABEND;
		}
		return status;
	}

	@Override
	public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
		logger.debug("Invoked HBase Handler method \"metaDataChanged\".");
		// Metadata changes only update the superclass and log the table count. No HBase action is
		// taken here.
		super.metaDataChanged(e, meta);
		logger.debug(new StringBuilder().append("Received metadata event: ").append(e).append("; current tables: ").append(meta.getTableNames().size()).toString());

		return GGDataSource.Status.OK;
	}

	@Override
	public void destroy() {
		logger.debug("Invoked HBase Handler method \"destroy\".");
		try {
			// The factory is null when init failed before creating it. A close failure is logged
			// instead of thrown so super.destroy still runs.
			if (this.writerFactory != null)
				this.writerFactory.getHBaseWriter().close();
		} catch (IOException ioe) {
			logger.error("A failure occurred closing the HBase connection.", ioe);
		}

		super.destroy();
	}

	public String reportStatus() {
		logger.debug("Invoked HBase Handler method \"reportStatus\".");
		StringBuilder sb = new StringBuilder();

		// Builds a one-line summary from the counters kept in operationData.
		sb.append("Status report: mode=").append(getMode());
		sb.append(", transactions=").append(this.operationData.getNumTxs());
		sb.append(", operations=").append(this.operationData.getNumOps());
		sb.append(", inserts=").append(this.operationData.getNumInserts());
		sb.append(", updates=").append(this.operationData.getNumUpdates());
		sb.append(", deletes=").append(this.operationData.getNumDeletes());
		sb.append(", truncates=").append(this.operationData.getNumTruncates());
		sb.append(", ddl operations=").append(this.operationData.getNumDdlOps());
		// The client wait count is only reported when client-side operation timestamps are
		// enabled.
		if(this.operationData.getSetHBaseOperationTimestamp()) {
			sb.append(", client waits=").append(this.operationData.getNumClientWaits());
		}
		return sb.toString();
	}

	@Override
	public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName,
			String ddlText) {
		// Counted before delegating, so every DDL event is counted whatever the superclass
		// returns.
		operationData.incrementDdlOps();
		return super.ddlOperation(opType, objectType, objectName, ddlText);
	}
}
