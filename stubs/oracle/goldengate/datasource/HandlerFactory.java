package oracle.goldengate.datasource;

/**
 * Stand-in for GoldenGate's Java adapter API: the host makes a handler through the factory named by
 * gg.handler.&lt;name&gt;.type.
 */
public abstract class HandlerFactory {
	public abstract DataSourceListener instantiateHandler();
}
