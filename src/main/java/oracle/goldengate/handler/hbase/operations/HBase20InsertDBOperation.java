package oracle.goldengate.handler.hbase.operations;

/**
 * The HBase20InsertDBOperation class processes insert operations with the HBase 2.x interface.  The HBase 1.0
 * insert operation compiles and runs against the HBase 2.x client, so it does all of the work.
 */
public class HBase20InsertDBOperation extends HBaseInsertDBOperation {
}
