package oracle.goldengate.handler.hbase.operations;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * The class is to generate an unique timestamp for HBase puts and deletes.
 */
public class HBaseClientTimestamp {

	// HBase does not enforce ordering between cells that share a timestamp. When a delete of
	// key X and a later insert/update of key X fall into the same timestamp, the insert/update
	// would be hidden by the delete tombstone, so the insert/update gets timestamp T+1 instead.

	private long timestamp = 0;
	/**
	 * Holds only rowkeys deleted at the current timestamp and is cleared whenever the timestamp
	 * moves. Wrapping in ByteBuffer makes lookups compare array contents rather than identity.
	 */
	private Set<ByteBuffer> deleteSet = new HashSet<ByteBuffer>();
	private HBaseDBOperationData handlerProps;
	
	public HBaseClientTimestamp(HBaseDBOperationData props) {
		this.handlerProps = props;
	}
	
	/**
	 * A delete reuses the current timestamp T. An insert or update on a rowkey already deleted at
	 * T gets T+1 so the tombstone does not hide it. The timestamp never decreases.
	 */
	public long generateHBaseClientTimestamp(boolean isDelete, byte []rowkey) {
		
		long now = System.currentTimeMillis();
		if (now > this.timestamp) {
			// easy case - we tracked thru the previous call and are > that
			this.timestamp = now;
			this.deleteSet.clear();
		} else {
			// the clock has not moved past the last timestamp handed out
			if (isDelete == false) {
				// we should not reuse T+1 if the ops is a delete, we should use T a second time
				
				if (deleteSet.contains(ByteBuffer.wrap(rowkey)) == true) {
					// we are an update that may be behind a delete
					this.timestamp = this.timestamp + 1;
					this.deleteSet.clear();
				}
				// Once handed-out timestamps run more than 100 ms ahead of the clock, a single 100
				// ms sleep lets the clock catch up.
				if (this.timestamp - now > 100) {
					// wait for the system clock to catch up
					try {
						this.handlerProps.incrementClientWaits();
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		// Recorded after the timestamp is chosen, so a delete itself never bumps it.
		if (isDelete == true) {
			this.deleteSet.add(ByteBuffer.wrap(rowkey));
		}
		return this.timestamp;
	}
}
