/*
 * Picks the writer from the operation data: in HBase 2.0 compatible mode it loads HBase20Writer by
 * name through reflection, otherwise it builds HBase1Writer. It sets the data before opening it.
 */
package oracle.goldengate.handler.hbase.operations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseWriterFactory {
    /** Handler logger */
    private static final Logger logger = LoggerFactory.getLogger(HBaseWriterFactory.class);
    private HBaseWriter writer = null;

    public void init(HBaseDBOperationData opdata) throws Exception {

        if (opdata.getHBase20Compatible()) {
            writer = (HBaseWriter) Class.forName("oracle.goldengate.handler.hbase.operations.HBase20Writer").newInstance();
        } else {
            writer = new HBase1Writer();
        }
        writer.setOperationData(opdata);
        writer.open();
    }

    /**
     * Returns null until init has run.
     */
    public HBaseWriter getHBaseWriter() {
        return this.writer;
    }
}
