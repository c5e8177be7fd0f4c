/*
 * Gives the framework a new HBaseHandler on each instantiateHandler call, with no shared state.
 */
package oracle.goldengate.handler.hbase;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HandlerFactory;

/**
 * The HBaseHandlerFactory instantiates HBaseHandler instances.
 */
public class HBaseHandlerFactory extends HandlerFactory {
	public DataSourceListener instantiateHandler() {
		return new HBaseHandler();
	}
}
