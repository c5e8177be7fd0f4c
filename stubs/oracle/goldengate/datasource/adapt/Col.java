package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsColumn;

/**
 * Stand-in for GoldenGate's Java adapter API: one column of an operation with its before and after images, each null
 * when the operation carries none.
 */
public class Col {
	private final int index;
	private final DsColumn before;
	private final DsColumn after;

	public Col(int index, DsColumn before, DsColumn after) {
		this.index = index;
		this.before = before;
		this.after = after;
	}

	public int getIndex() {
		return index;
	}

	public DsColumn getAfter() {
		return after;
	}

	public String getAfterValue() {
		return after == null ? null : after.getValue();
	}

	public String getBeforeValue() {
		return before == null ? null : before.getValue();
	}
}
