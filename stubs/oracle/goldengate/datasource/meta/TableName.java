package oracle.goldengate.datasource.meta;

/**
 * Stand-in for GoldenGate's Java adapter API: a table name written TABLE, SCHEMA.TABLE or CATALOG.SCHEMA.TABLE.
 */
public class TableName {
	private final String originalName;
	private final String[] parts;

	public TableName(String originalName) {
		this.originalName = originalName;
		this.parts = originalName.split("\\.");
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getOriginalShortName() {
		return parts[parts.length - 1];
	}

	public boolean hasCatalogName() {
		return parts.length > 2;
	}

	public String getOriginalCatalogName() {
		return hasCatalogName() ? parts[0] : null;
	}

	public boolean hasSchemaName() {
		return parts.length > 1;
	}

	public String getOriginalSchemaName() {
		return hasSchemaName() ? parts[parts.length - 2] : null;
	}

	@Override
	public String toString() {
		return originalName;
	}
}
