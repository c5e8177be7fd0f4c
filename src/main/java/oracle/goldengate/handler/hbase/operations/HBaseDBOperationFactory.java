package oracle.goldengate.handler.hbase.operations;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.util.PkHandling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one instance of each HBase operation in init and hands back the matching shared instance
 * for each trail operation type. All instances share the same operation data and writer. The
 * delete-insert primary key handler reuses those same delete and insert instances. init must run
 * before getDBOperation, which reads the primary key handling setting on every lookup.
 */
public class HBaseDBOperationFactory {
	private static final Logger logger = LoggerFactory.getLogger(HBaseDBOperationFactory.class);
	private HBaseAbstractDBOperation insertOperation;
	private HBaseAbstractDBOperation deleteOperation;
	private HBaseAbstractDBOperation updateOperation;
	private HBaseTruncateDBOperation truncateOperation;
	private HBasePkUpdateDBOperation pkupdateOperation;
	private HBaseDBOperationData operationData;
	

	public void init(HBaseDBOperationData od, HBaseWriter writer) throws Exception {
		this.operationData = od;

		// When HBase 2.0 compatibility is set, the insert and update classes are loaded by name
		// through reflection; if a class cannot be found or instantiated, init throws.
		if(od.getHBase20Compatible()) {
			this.insertOperation = (HBaseAbstractDBOperation) Class.forName("oracle.goldengate.handler.hbase.operations.HBase20InsertDBOperation").newInstance();
		} else {
			this.insertOperation = new HBaseInsertDBOperation();
		}
		this.insertOperation.setOperationData(od);
		this.insertOperation.setHBaseWriter(writer);


		this.deleteOperation = new HBaseDeleteDBOperation();
		this.deleteOperation.setOperationData(od);
		this.deleteOperation.setHBaseWriter(writer);

		if(od.getHBase20Compatible()) {
			this.updateOperation = (HBaseAbstractDBOperation) Class.forName("oracle.goldengate.handler.hbase.operations.HBase20UpdateDBOperation").newInstance();
		} else {
			this.updateOperation = new HBaseUpdateDBOperation();
		}
		this.updateOperation.setOperationData(od);
		this.updateOperation.setHBaseWriter(writer);

		this.truncateOperation = new HBaseTruncateDBOperation();
		this.truncateOperation.setOperationData(od);
		this.truncateOperation.setHBaseWriter(writer);

		this.pkupdateOperation = new HBasePkUpdateDBOperation();
		// Composes the delete and insert instances built above, so those must already exist.
		this.pkupdateOperation.setDeleteOperation(deleteOperation);
		this.pkupdateOperation.setInsertOperation(insertOperation);
		this.pkupdateOperation.setOperationData(od);
		this.pkupdateOperation.setHBaseWriter(writer);
	}


	/**
	 * Returns the correct type of operation for the operation being processed out of the
	 * GoldenGate trail.
	 * 
	 * @param ot The operation type (i.e. INSERT, UPDATE, DELETE).
	 * @return The database operation instance that will process the operation.
	 */
	public HBaseAbstractDBOperation getDBOperation(DsOperation.OpType ot) {
		// Primary key updates are tested before ordinary updates so that their routing follows the
		// configured handling.
		if (ot.isInsert()) {
			return this.insertOperation;
		}
		else if (ot.isDelete()) {
			return this.deleteOperation;
		}
		else if (ot.isPkUpdate()) {
			// Null is returned here after logging rather than an exception being thrown; an
			// unrecognised handling value and an unknown operation type also yield null.
			if (this.operationData.getPkUpdateHandling() == PkHandling.PK_ABEND) {
				logger.error("The HBase Handler has been configured to ABEND in the case of a primary key update.");
				logger.error("Reconfigure the gg.handler.{handler name}.pkUpdateHandling if a different behavior is required.");
				return null;
			}
			else if (this.operationData.getPkUpdateHandling() == PkHandling.PK_UPDATE) {
				// The key change is treated as an ordinary update by returning the same update
				// instance.
				return this.updateOperation;
			}
			else if (this.operationData.getPkUpdateHandling() == PkHandling.PK_DELETE_INSERT) {
				return this.pkupdateOperation;
			}
			else {
				// Not a known PK update handling option.
				return null;
			}
		}
		else if (ot.isUpdate()) {
			return this.updateOperation;
		}
		else if (ot.isTruncate()) {
			return this.truncateOperation;
		}
		else {
			return null;
		}
	}
}
