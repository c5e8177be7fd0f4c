package oracle.goldengate.datasource.meta;

/**
 * Stand-in for GoldenGate's Java adapter API: a column's GoldenGate data type and subtype.
 */
public class DsType {
	/** The GoldenGate data types. */
	public enum GGType {
		GG_ASCII_F, GG_ASCII_V
	}

	/** The GoldenGate data subtypes. */
	public enum GGSubType {
		GG_SUBTYPE_DEFAULT, GG_SUBTYPE_BINARY
	}

	private final GGType type;
	private final GGSubType subType;

	public DsType(GGType type, GGSubType subType) {
		this.type = type;
		this.subType = subType;
	}

	public GGType getGGDataType() {
		return type;
	}

	public GGSubType getGGDataSubType() {
		return subType;
	}
}
