package oracle.goldengate.datasource.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GoldenGate's Java adapter API: a table's name and its columns in index order.
 */
public class TableMetaData {
	private final TableName tableName;
	private final List<ColumnMetaData> columns;

	public TableMetaData(TableName tableName, List<ColumnMetaData> columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public TableName getTableName() {
		return tableName;
	}

	public int getNumColumns() {
		return columns.size();
	}

	public ColumnMetaData getColumnMetaData(int index) {
		return columns.get(index);
	}

	public ColumnMetaData getColumnMetaData(String name) {
		for (ColumnMetaData column : columns) {
			if (column.getOriginalColumnName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	public List<ColumnMetaData> getKeyColumns() {
		List<ColumnMetaData> keys = new ArrayList<ColumnMetaData>();
		for (ColumnMetaData column : columns) {
			if (column.isKeyCol()) {
				keys.add(column);
			}
		}
		return keys;
	}
}
