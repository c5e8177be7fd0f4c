package oracle.goldengate.datasource.format;

/**
 * Stand-in for GoldenGate's Java adapter API: a property value written CDATA[...] keeps what is inside the brackets,
 * spaces included.
 */
public class NgUtil {
	public static String unwrapCData(String value) {
		if (value != null && value.startsWith("CDATA[") && value.endsWith("]")) {
			return value.substring(6, value.length() - 1);
		}
		return value;
	}
}
