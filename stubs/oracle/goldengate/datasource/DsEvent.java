package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: the event that goes with each callback.
 */
public class DsEvent {
}
