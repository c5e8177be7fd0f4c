package oracle.goldengate.datasource.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for GoldenGate's Java adapter API: the metadata of the replicated tables, by original table name.
 */
public class DsMetaData {
	private final Map<String, TableMetaData> tables = new LinkedHashMap<String, TableMetaData>();

	public void setTableMetaData(TableMetaData tableMetaData) {
		tables.put(tableMetaData.getTableName().getOriginalName(), tableMetaData);
	}

	public TableMetaData getTableMetaData(String originalName) {
		return tables.get(originalName);
	}

	public List<TableName> getTableNames() {
		List<TableName> names = new ArrayList<TableName>();
		for (TableMetaData tableMetaData : tables.values()) {
			names.add(tableMetaData.getTableName());
		}
		return names;
	}
}
