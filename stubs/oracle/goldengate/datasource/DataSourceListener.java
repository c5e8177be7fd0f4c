package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

/**
 * Stand-in for GoldenGate's Java adapter API: the callbacks the host calls on a handler.
 */
public interface DataSourceListener {
	void init(DsConfiguration conf, DsMetaData metaData);

	GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx);

	GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation operation);

	GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx);

	GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta);

	GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText);

	String reportStatus();

	void destroy();
}
