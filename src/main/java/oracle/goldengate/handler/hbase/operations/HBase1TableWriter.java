package oracle.goldengate.handler.hbase.operations;

import java.io.IOException;
import java.lang.reflect.Method;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.util.GGException;

import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.NamespaceDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.BufferedMutator;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A per HBase table thread specific class used for HBase operations. 
 * 
 * @see oracle.goldengate.handler.hbase.operations.HBaseWriter
 */
public class HBase1TableWriter {
	private static final Logger logger = LoggerFactory.getLogger(HBase1TableWriter.class);

	private Connection hConnection; // Shared connection - Must not be closed.
	private HBaseDBOperationData opdata;
	private TableName tname;
	private Admin hbaseAdmin; // Shared admin object - Must not be closed.
	private Table htable;
	private BufferedMutator bufferedMutator;
	/**
	 * Set only after a mutation is queued on the buffered mutator, so flush() does nothing when
	 * nothing is queued or autoflush is on.
	 */
	private boolean needsFlush = false;

	/**
	 * Static, so one reflective lookup is shared by every table writer.
	 */
	private static Method addFamilyMethod = null;
	private HBaseClientTimestamp clientTimestamp = null;


	

	/**
	 * Sets the operation data for the HBase Writer 
	 * @param props - {@link HBaseDBOperationData}
	 */
	public void setOperationData(HBaseDBOperationData props) {
		opdata = props;
		// Create the HBase Client Timestamp if needed.
		if( opdata.getSetHBaseOperationTimestamp() ) {
			// Created only when the timestamp setting is on. instantiatePut and instantiateDelete
			// use it only under the same check.
			clientTimestamp = new HBaseClientTimestamp( opdata );
		}
	}

	/**
	 * Sets the connection object.  This is not a connection
	 * we need to close.
	 * @param conn - Connection
	 */
	public void setConnection(Connection conn) {
		hConnection = conn;
	}

	/**
	 * Sets this writer to a particular tablename
	 * @param tn - HBase table name
	 */
	public void setTableName(TableName tn) {
		tname = tn;
	}

	/**
	 * Sets the admin object.   This is not a connection we need
	 * to close.
	 * @param admin - HBase Admin 
	 */
	public void setAdmin( Admin admin ) {
		hbaseAdmin = admin;
	}

	
	/**
	 * Retrieves an HBase table reference to the table the writer 
	 * will be writing to.   If the table does not exist then
	 * the table will be created using the configuration settings.
	 * 
	 * @return Status success or abend
	 */
	public Status open() {
		// A failure here is kept as the result even if the buffered mutator is created below.
		Status status = createTable();

		// Create the buffered mutator if autoflush is not enabled.
		if (!opdata.getHBaseAutoFlush()) {
			try {
			    bufferedMutator = hConnection.getBufferedMutator(tname);

			} catch (Exception e) {
				logger.error(new StringBuilder().append("Failed to create HBase buffered mutator for table [")
						.append(tname.getNameAsString()).append("].").toString(), e);
				status = Status.ABEND;
			} 
		} 

		return status;
	}

	
	/**
	 * Closes the connection and associates objects.
	 * 
	 * @return Status success or abend
	 */
	public Status close() {
		Status status = Status.OK;

		// Flush any data thats still being held in the buffer.
		flush();

		// The flush result is not checked. The returned status reflects only failures while
		// closing.
		try {			
			// Close the buffered mutator if we have one.
			if (bufferedMutator != null) {
				bufferedMutator.close();
			}
			
			// close the HBase table object
			if( htable != null ) {
				htable.close();
			}
		
		}catch( Exception  e ) {
			logger.error(new StringBuilder().append("An error occurred closing HBase table [")
					.append(tname.getNameAsString()).append("].").toString(), e);
			status = Status.ABEND;		
		}finally {
			// References are cleared even on failure, so a second close() does no work and open()
			// can assign fresh objects.
			bufferedMutator = null;
			htable = null;
		}

		return status;
	}

	
	/**
	 * Puts a row to the current HBase table.   If autoflush = false
	 * then the record will be hold in the buffer until the buffer is flushed.
	 *
	 * @param rowkey - The HBase row key
	 * @param put - The HBase put object
	 * @return Status success or abend.
	 */
	public Status put(String rowkey, Put put) {
		Status status = Status.OK;
		try {
			if (opdata.getHBaseAutoFlush()) {
			    // In autoflush mode there is no buffered mutator, so the row goes straight to the
			    // table.
			    htable.put(put);
			
			} else {
				status = bufferedMutate(rowkey, put, false);
			}

		} catch (Exception e) {
			logger.error(new StringBuilder().append("Put HBase row with rowkey [").append(rowkey)
					.append("] from HBase table [").append(tname.getNameAsString()).append("] failed.").toString(), e);
			status = Status.ABEND;
		}

		return status;
	}

	/**
	 * The mutation is queued. It is only sure to reach HBase after flush().
	 */
	private Status bufferedMutate(String rowkey, Mutation mutation, boolean isDelete) {
		Status status = Status.OK;

		try {
			bufferedMutator.mutate(mutation);
			needsFlush = true;

		} catch (IOException ioe) {
			logger.error(new StringBuilder().append("Insert HBase row namespace [").append(tname.getNamespaceAsString())
					.append("] table name [").append(tname.getNameAsString()).append("] failed.").toString(), ioe);
			status = Status.ABEND;
		}

		return status;
	}

	/**
	 * Deletes a row from the current HBase table.  If autoflush = false 
	 * then the record will be hold in the buffer until the buffer is flushed.
	 *
	 * @param rowkey - The HBase row key
	 * @param delete - The HBase delete operation  
	 * @return Status success or abend.
	 */
	public Status delete(String rowkey, Delete delete) {
		Status status = Status.OK;

		try {
			if (opdata.getHBaseAutoFlush()) {
			    htable.delete(delete);
			
			} else {
				status = bufferedMutate(rowkey, delete, true);
			}

		} catch (Exception e) {
			logger.error(new StringBuilder().append("Delete HBase row with rowkey [").append(rowkey)
					.append("] from HBase table [").append(tname.getNameAsString()).append("] failed.").toString(), e);
			status = Status.ABEND;
		}

		return status;
	}

	/**
	 * Flushes the record buffer and pushes the data into HBase.
	 * 
	 * @return Status success or abend
	 */
	public Status flush() {
		Status status = Status.OK;

		if (needsFlush) {
			try {
				bufferedMutator.flush();

			} catch (Exception e) {
				status = Status.ABEND;
				logger.error("A failure occurred when flushing HBase buffered mutators.", e);
			} finally {
				// Cleared even when the flush fails, so a later flush() does not retry the failed
				// batch.
				needsFlush = false;
			}
		}

		return status;
	}

	
	
	/**
	 * Creates the HTable reference for this writer.  If the table does not
	 * exist then create it.
	 * 
	 * @return Status = success or abend
	 */
	private Status createTable() {
		// The namespace must exist before a table can be created in it.
		Status status = createNamespace();
		if( status != Status.OK ) {
			return status;
		}

		try {
			if (!hbaseAdmin.tableExists(tname)) {

				logger.info(new StringBuilder().append("Creating a new table in HBase named [").append(tname.getNameAsString())
						.append("]").toString());

				//noinspection deprecation
				HTableDescriptor tdesc = new HTableDescriptor(tname);
				HColumnDescriptor cfDesc = new HColumnDescriptor(opdata.getHBaseColumnFamilyNameBytes());
				// Only the one configured column family is added to a new table.
				callAddFamilyMethod(tdesc, cfDesc);
				hbaseAdmin.createTable(tdesc);

			} else {
				logger.info(new StringBuilder().append("Accessing an existing table in HBase named [")
						.append(tname.getNameAsString()).append("]").toString());
			}

			// The table reference is taken for both new and existing tables. A disabled table is
			// enabled so writes can proceed.
			htable = hConnection.getTable(tname);
			// Enable the table if its not already enabled.				
			if (!hbaseAdmin.isTableEnabled(tname)) {				
				hbaseAdmin.enableTable(tname);
			}

		} catch (Exception e) {
			logger.error(new StringBuilder().append("Failed to create or retieve HBase table [")
					.append(tname.getNameAsString()).append("].").toString(), e);
			status = Status.ABEND;
		}

		return status;
	}

	
	private Status createNamespace() {
		Status status = Status.OK;
		NamespaceDescriptor nd;

		String namespace = tname.getNamespaceAsString();
		// With no namespace name there is nothing to look up or create.
		if( namespace == null || namespace.isEmpty() ) {
			return status;
		}
		
		try {
			NamespaceDescriptor[] namespaces = hbaseAdmin.listNamespaceDescriptors();
			nd = null;
			// Looks for an exact name match among all existing namespaces.
			for (NamespaceDescriptor i : namespaces) {
				if (i.getName().equals(namespace)) {
					nd = i;
					break;
				}
			}

			if (nd == null) {
				nd = NamespaceDescriptor.create(namespace).build();
				hbaseAdmin.createNamespace(nd);
			}

		} catch (Exception e) {
			logger.error(new StringBuilder().append("Failed to create or retrieve the HBase namespace [")
					.append(namespace).append("].").toString(), e);
			status = Status.ABEND;
		}

		return status;
	}

	
	/**
	 * Drops the target table.   Use for truncate operations.
	 * @return Status success =  OK abend = ABEND
	 */
	private Status dropTable() {		
		logger.info( new StringBuilder().append("Dropping table [").append(tname.getNameAsString())
				.append("] in HBase.").toString() );

		// Closing first flushes queued mutations and releases the table before it is dropped. If
		// close fails, the table is left in place.
		Status status = close();
		if( status == Status.OK ) {
			
			try {
				if (hbaseAdmin.tableExists(tname)) {
					// HBase requires a table to be disabled before it can be deleted.
					if (hbaseAdmin.isTableEnabled(tname)) {
						hbaseAdmin.disableTable(tname);
					}
					hbaseAdmin.deleteTable(tname);
				} 			
			}catch( Exception e) {
				logger.error(new StringBuilder().append("Failed to drop HBase table [")
						.append(tname.getNameAsString()).append("].").toString(), e);
				status = Status.ABEND;
			}
		
		}
		
		return status;
	}
	
	/**
	 * Truncates the target table.   Execute a truncate by dropping and recreating
	 * the table.
	 * 
	 * @return Status success = OK abend = ABEND
	 */
	public Status truncate() {
		// After the drop, open() recreates the table with only the configured column family. All
		// rows and any other families of the old table are gone.
		Status status = dropTable();// The table was closed in this operation
		// We have to reopen the table because 
		// it was just dropped.			
		if( status == Status.OK ) {
			status = open();
		}
		
		return status;		
	}

	
	/**
	 * Calls the addFamily method on the HTableDescriptor class via reflection.
	 * The method is looked up once and cached.
	 * 
	 * @param tDesc  - HBase table descriptor 
	 * @param cfDesc - HBase column family descriptor 
	 */
	private void callAddFamilyMethod( HTableDescriptor tDesc, HColumnDescriptor cfDesc ) {
		
		try {
			
			if( addFamilyMethod == null ) {
				logger.info("Finding the HTableDescriptor.addFamily method using reflection.");
				Class<?> clazz = HTableDescriptor.class;
				addFamilyMethod = clazz.getMethod("addFamily", HColumnDescriptor.class );		
			}
			
			addFamilyMethod.invoke(tDesc, cfDesc);
			
		}catch( Exception e) {
			logger.error("Failed to call the HTableDescriptor.addFamily method." ,e);
			// Thrown unchecked. During table creation it is caught in createTable and turned into
			// ABEND.
			throw new GGException("Failed to call the HTableDescriptor.addFamily method.",e);
		}
		
	}

	/**
	 * Instantiates an HBASE put.   Sets the client timestamp if ts = true in the properties file.
	 * @param rowkey - byte[] rowkey
	 * @return Put object with timestamp if set.
	 */
	public Put instantiatePut( byte[] rowkey ) {
		Put put;
		
		if( opdata.getSetHBaseOperationTimestamp() ) {
			// false marks a put here. instantiateDelete passes true.
			long ts = clientTimestamp.generateHBaseClientTimestamp(false, rowkey);
		    put = new Put( rowkey, ts );			
		}else {
		    put = new Put( rowkey );
		}
		
		return put;
    }
    
	/**
	 * Instantiates an HBASE delete.   Sets the client timestamp if ts = true in the properties file.
	 * @param rowkey - byte[] rowkey
	 * @return Delete object - with timestamp if set.
	 */
    public Delete instantiateDelete( byte[] rowkey ) {
		Delete delete;
		
		if( opdata.getSetHBaseOperationTimestamp() ) {
			long ts = clientTimestamp.generateHBaseClientTimestamp(true, rowkey);
			delete = new Delete( rowkey, ts );			
		}else {
			delete = new Delete( rowkey );
		}
		
		return delete;
    }
    
}
