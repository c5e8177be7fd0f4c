package oracle.goldengate.handler.hbase.operations;

/**
 * The HBase20Writer class is the HBase writer used with the HBase 2.x interface.  The HBase 1.0 writer
 * compiles and runs against the HBase 2.x client, so it does all of the work.
 */
public class HBase20Writer extends HBase1Writer {
}
