package oracle.goldengate.util;

/**
 * Stand-in for GoldenGate's Java adapter API: an unchecked failure of the adapter.
 */
public class GGException extends RuntimeException {
	public GGException(String message) {
		super(message);
	}

	public GGException(String message, Throwable cause) {
		super(message, cause);
	}
}
