/*
 * Defines what the operation classes ask of an HBase writer: it takes operation data, is opened
 * before use and closed after, builds Puts and Deletes for a namespace and short table name, and
 * applies puts, deletes, truncates and flushes with a status.
 */
package oracle.goldengate.handler.hbase.operations;

import java.io.IOException;

import oracle.goldengate.datasource.GGDataSource;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Put;

public interface HBaseWriter {
    void setOperationData(HBaseDBOperationData opdata);
    void open() throws Exception;
    void close() throws IOException;
    GGDataSource.Status put(String namespace, String tableName, Put put, String rowkey);
    GGDataSource.Status delete(String namespace, String tableName, Delete delete, String rowkey);
    GGDataSource.Status truncate(String namespace, String tableName);
    GGDataSource.Status flushTables();
    Put instantiatePut(String namespace, String short_tn, byte[] rowKey);
    Delete instatiateDelete(String namespace, String short_tn, byte[] rowKey);
}
