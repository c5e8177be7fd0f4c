package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: the host's configuration handed to a handler at init.
 */
public class DsConfiguration {
}
