package oracle.goldengate.util;

/**
 * Stand-in for GoldenGate's Java adapter API: an unchecked failure of a handler's configuration.
 */
public class ConfigException extends GGException {
	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
