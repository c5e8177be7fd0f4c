package oracle.goldengate.handler.hbase.operations;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.goldengate.datasource.GGDataSource.Status;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.Put;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HBase1Writer class opens connectivity to HBase and maps Oracle GoldenGate tables to the namespace 
 * and HBase table name.
 * 
 *
 */
public class HBase1Writer implements HBaseWriter{
	private static final  Logger logger = LoggerFactory.getLogger(HBase1Writer.class);

	private Connection hConnection;
	private Admin hbaseAdmin;  // Admin object used to create and manage HTables		

	/**
	 * One table writer per HBase table, keyed by namespace-qualified TableName.
	 */
	private Map<TableName,HBase1TableWriter> tablemap;
	
	private HBaseDBOperationData opdata;
	
	
	public HBase1Writer() {				
	}
	/**
	 * Sets the HBase Operation data.
	 * @param opdata
	 */
	@Override
	public void setOperationData( HBaseDBOperationData opdata ) {
		this.opdata = opdata;	
	}

	/**
	 * Opens a connection to HBase.  
	 * @throws Exception
	 */
	@Override
	public void open() throws Exception {	
		// A new empty map on each open. Table writers are created lazily on first use of each
		// table.
		tablemap = new HashMap<TableName, HBase1TableWriter>();

		// Built from the HBase configuration resources found on the classpath.
		Configuration hbaseConf = HBaseConfiguration.create();
		logConfiguration( hbaseConf );

		// Fails if HBase is not available.
		HBaseAdmin.available(hbaseConf);

		// Get a connection to HBase.
		hConnection = ConnectionFactory.createConnection(hbaseConf);

		// Get a connection admin to HBase.
		hbaseAdmin = hConnection.getAdmin();
	}

	
	/**
	 * Close the HBase connection, admin object, and related HTable objects
	 * 
	 */
	@Override
	public void close() throws IOException {

		// Close the table writers.   This should flush and close all table writers that
		// are still open.			
		for( HBase1TableWriter tablewriter : tablemap.values() ) {
			// Each writer's close status is ignored, so every writer is closed even if one fails.
			tablewriter.close();
		}
		tablemap.clear();

		try {
			// The admin was obtained from the connection, so it is closed first.
			if( hbaseAdmin != null ) {
				hbaseAdmin.close();
			}

			if( hConnection != null && hConnection.isClosed() == false ) {
				hConnection.close();
			}

		}catch(Exception e) {
			logger.error("HBase close action failed.", e);			
		}

	}

	
	/**
	 * Puts a row to the current HBase table.   Autoflush writes the row immediately.   
	 * If buffered then the record will be hold in the buffer until the buffer is flushed.
	 * 
	 * @param  namespace  - HBase namespace.
	 * @param  tableName  - The HBase table name 
	 * @param  put        - The HBase put object
	 * @param  rowkey     
	 */
	@Override
	public Status put(String namespace, String tableName, Put put, String rowkey ) {
		Status status = Status.OK;

		// Writers are keyed by the combined namespace and table name, so equal table names in
		// different namespaces get separate writers.
		TableName tname = TableName.valueOf(namespace, tableName);

		// Get the table writer to use.
		HBase1TableWriter tablewriter = getTableWriter(tname);
		// A writer that failed to open is never cached, so the next operation on the same table
		// tries to open it again.
		if( tablewriter == null ) {
			status = Status.ABEND;

		}else {			
			status = tablewriter.put(rowkey, put);
		}

		return status;
	}
	
	
	/**
	 * Deletes a row from the current HBase table.  If autoflush = false then the record
	 * will be hold in the buffer until the buffer is flushed.
	 * 
	 * @param namespace  - HBase namespace  
	 * @param tableName  - The HBase table name without the namespace.
	 * @param delete     - The HBase delete object 
	 * @param rowkey  
	 * @return Status    - success or abend.
	 */
	@Override
	public Status delete(String namespace, String tableName, Delete delete, String rowkey) {
		Status status = Status.OK;

		TableName tname = TableName.valueOf(namespace, tableName);

		// Get the table writer to delete the record.
		HBase1TableWriter tablewriter = getTableWriter(tname);
		if( tablewriter == null ) {
			status = Status.ABEND;

		}else {			
			status = tablewriter.delete(rowkey, delete);
		}

		return status;		
	}
	
	
	/**
	 * Truncates the target HBase table.  This is executed by dropping the target table and 
	 * then recreating it.
	 * 
	 * @param  namespace - HBase namespace
	 * @param  tableName - HBase table name without the namespace
	 * @return Status    - success or abend
	 */
	@Override
	public Status truncate(String namespace, String tableName) {
		Status status = Status.OK;

		TableName tname = TableName.valueOf(namespace, tableName);
        HBase1TableWriter tablewriter = getTableWriter(tname);
		if( tablewriter == null ) {
			status = Status.ABEND;

		}else {			
			status = tablewriter.truncate();
		}
		
		return status;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Retrieves the table writer for the HBase table name.   This wil be cached and 
	 * only created if needed.
	 * 
	 * @param tname - The HBase table name object (non-string)
	 * @return The Table Writer for HBase 
	 */
	private HBase1TableWriter getTableWriter(TableName tname) {

		HBase1TableWriter tablewriter = tablemap.get(tname); 

		if(  tablewriter == null ) {

			// Table was not in the map... add it.
			tablewriter = new HBase1TableWriter();
			tablewriter.setAdmin( hbaseAdmin );
			tablewriter.setConnection( hConnection );
			tablewriter.setOperationData(opdata);
			tablewriter.setTableName( tname );

			Status status = tablewriter.open();
			if( status != Status.OK ) {
				logger.error( new StringBuilder()
						.append("Creation of the table writer for HBase table [")
						.append(tname.getNameAsString())
						.append("] failed.").toString() );
				// Releases whatever open() managed to create before the failure.
				tablewriter.close();
				tablewriter = null;

			}else {
				tablemap.put(tname, tablewriter);
			}								
		}

		return tablewriter;
	}

	
	/**
	 * Iterates all of the table writers and forces them
	 * to flush their data.
	 * 
	 * @return - Status.  Success = OK abend = ABEND
	 */
	@Override
	public Status flushTables() {
		
		Status status = Status.OK;

		// Only execute if autoflush is false.
		if( !opdata.getHBaseAutoFlush()) {
			for( HBase1TableWriter tablewriter : tablemap.values() ) {
				// Stops at the first table that fails. Later tables are not flushed, and the
				// failing status is returned.
				status = tablewriter.flush();					
				if( status != Status.OK ) {
					break;
				}						
			}
		}

		return status;
	}
	
	
	/**
	 * Logs the configuration debug of the HBase client
	 * 
	 * @param conf 
	 */
	private void logConfiguration(Configuration conf) {

		// The configuration dump is built only when debug logging is enabled.
		if( logger.isDebugEnabled() ) {

			StringBuilder sb = new StringBuilder();
			sb.append("Begin - HBase configuration object contents for connection troubleshooting.");
			sb.append( System.lineSeparator() );

			Iterator<Map.Entry<String, String>> iter = conf.iterator(); 
			while (iter.hasNext()) {

				Map.Entry<String, String> entry = iter.next();

				sb.append("  Key: [");
				sb.append(entry.getKey());
				sb.append("] Value: [");
				sb.append(entry.getValue());
				sb.append("].");
				sb.append(System.lineSeparator());
			}

			sb.append("End - HBase configuration object contents.");		
			logger.debug(sb.toString());
		}		
	}

	
	@Override
	public Put instantiatePut(String namespace, String tableName, byte[] rowkey) {
		TableName tname = TableName.valueOf(namespace, tableName);

		// Get the table writer to use.
		HBase1TableWriter tablewriter = getTableWriter(tname);
		// Getting the writer opens it, which creates the namespace and table if needed before the
		// first put.
		return tablewriter.instantiatePut(rowkey);
	}


	@Override
	public Delete instatiateDelete(String namespace, String tableName, byte[] rowkey) {
		TableName tname = TableName.valueOf(namespace, tableName);

		// Get the table writer to use.
		HBase1TableWriter tablewriter = getTableWriter(tname);
		// As with puts, getting the writer opens it and creates the table on first use.
		return tablewriter.instantiateDelete(rowkey);		
	}


	

}
