package oracle.goldengate.handler.hbase.operations;

/**
 * The HBase20UpdateDBOperation class processes update operations with the HBase 2.x interface.  The HBase 1.0
 * update operation compiles and runs against the HBase 2.x client, so it does all of the work.
 */
public class HBase20UpdateDBOperation extends HBaseUpdateDBOperation {
}
