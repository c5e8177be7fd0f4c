package oracle.goldengate.datasource;

import java.util.Map;

import oracle.goldengate.datasource.meta.TableMetaData;

/**
 * Stand-in for GoldenGate's Java adapter API: one replicated operation with its before and after images (by column
 * index, null where the operation carries no image of the column) and its tokens.
 */
public class DsOperation {
	/** The operation types of the trail. */
	public enum OpType {
		INSERT, UPDATE, PKUPDATE, DELETE, TRUNCATE, DDL;

		public boolean isInsert() {
			return this == INSERT;
		}

		public boolean isUpdate() {
			return this == UPDATE;
		}

		public boolean isPkUpdate() {
			return this == PKUPDATE;
		}

		public boolean isDelete() {
			return this == DELETE;
		}

		public boolean isTruncate() {
			return this == TRUNCATE;
		}
	}

	private final OpType opType;
	private final TableMetaData tableMetaData;
	private final DsColumn[] before;
	private final DsColumn[] after;
	private final Map<String, DsToken> tokens;
	private final String position;
	private final long timestamp = System.currentTimeMillis();

	public DsOperation(OpType opType, TableMetaData tableMetaData, DsColumn[] before, DsColumn[] after,
			Map<String, DsToken> tokens, String position) {
		this.opType = opType;
		this.tableMetaData = tableMetaData;
		this.before = before;
		this.after = after;
		this.tokens = tokens;
		this.position = position;
	}

	public OpType getOperationType() {
		return opType;
	}

	public TableMetaData getTableMetaData() {
		return tableMetaData;
	}

	public DsColumn getBefore(int index) {
		return before[index];
	}

	public DsColumn getAfter(int index) {
		return after[index];
	}

	public Map<String, DsToken> getTokens() {
		return tokens;
	}

	public String getPosition() {
		return position;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
