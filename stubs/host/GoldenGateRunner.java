package host;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsToken;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.HandlerFactory;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;

/**
 * Stand-in for the GoldenGate host: makes the handler that a properties file names, sets its properties through its
 * setters, and feeds it the records of a text trail (see README.md).
 * Usage: GoldenGateRunner &lt;properties file&gt; &lt;trail file&gt;
 */
public class GoldenGateRunner {

	private final DataSourceListener handler;
	private final DsMetaData metaData = new DsMetaData();
	private final DsEvent event = new DsEvent();
	private DsTransaction tx;
	private int line;

	/**
	 * Initializes the handler, as the host does before it feeds the trail.
	 */
	public GoldenGateRunner(DataSourceListener handler) {
		this.handler = handler;
		handler.init(new DsConfiguration(), metaData);
	}

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
			props.load(reader);
		}
		DataSourceListener handler = createHandler(props);
		if (new GoldenGateRunner(handler).play(Files.readAllLines(Paths.get(args[1]))) != Status.OK) {
			System.exit(1);
		}
		System.out.println(handler.reportStatus());
		handler.destroy();
		System.exit(0);
	}

	/**
	 * Makes the handler of gg.handlerlist through its gg.handler.&lt;name&gt;.type factory and applies each other
	 * gg.handler.&lt;name&gt;.&lt;property&gt; through its setter, matched ignoring case.
	 */
	public static DataSourceListener createHandler(Properties props) throws Exception {
		String prefix = "gg.handler." + props.getProperty("gg.handlerlist").trim() + ".";
		HandlerFactory factory = (HandlerFactory) Class.forName(props.getProperty(prefix + "type").trim())
				.getDeclaredConstructor().newInstance();
		DataSourceListener handler = factory.instantiateHandler();
		for (String key : props.stringPropertyNames()) {
			if (!key.startsWith(prefix) || key.equals(prefix + "type")) {
				continue;
			}
			String value = props.getProperty(key).trim();
			Method setter = null;
			for (Method m : handler.getClass().getMethods()) {
				if (m.getName().equalsIgnoreCase("set" + key.substring(prefix.length())) && m.getParameterCount() == 1) {
					setter = m;
				}
			}
			if (setter == null) {
				throw new ConfigException("The handler has no setter for property " + key);
			}
			setter.invoke(handler, setter.getParameterTypes()[0] == boolean.class ? Boolean.parseBoolean(value) : value);
		}
		return handler;
	}

	/**
	 * Feeds the trail's records to the handler; stops at the first status that is not OK and returns it. A
	 * transaction left open stays open for the next call.
	 */
	public Status play(List<String> lines) {
		for (String record : lines) {
			line++;
			// Each trail record here is one text line split on pipes, whereas the GoldenGate host
			// reads binary trail files written by its capture process.
			String[] f = record.trim().split("\\|");
			Status status = Status.OK;
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			} else if (f[0].equals("table")) {
				metaData.setTableMetaData(table(f));
				status = handler.metaDataChanged(event, metaData);
			} else if (f[0].equals("ddl")) {
				status = handler.ddlOperation(DsOperation.OpType.DDL, ObjectType.TABLE, f[1], f[2]);
			} else if (f[0].equals("commit")) {
				status = tx == null ? Status.OK : handler.transactionCommit(event, tx);
				tx = null;
			} else {
				if (tx == null) {
					tx = new DsTransaction(String.valueOf(line));
					status = handler.transactionBegin(event, tx);
				}
				DsOperation operation = operation(f, metaData.getTableMetaData(f[1]), String.valueOf(line));
				tx.addOperation(operation);
				if (status == Status.OK) {
					status = handler.operationAdded(event, tx, operation);
				}
			}
			if (status != Status.OK) {
				System.err.println("ABEND: status " + status + " at trail line " + line);
				return status;
			}
		}
		return Status.OK;
	}

	private static TableMetaData table(String[] f) {
		List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
		for (int i = 2; i < f.length; i++) {
			boolean binary = f[i].endsWith(":binary");
			String name = binary ? f[i].substring(0, f[i].length() - 7) : f[i];
			boolean key = name.endsWith("*");
			DsType type = new DsType(DsType.GGType.GG_ASCII_V,
					binary ? DsType.GGSubType.GG_SUBTYPE_BINARY : DsType.GGSubType.GG_SUBTYPE_DEFAULT);
			columns.add(new ColumnMetaData(key ? name.substring(0, name.length() - 1) : name, i - 2, type, key));
		}
		return new TableMetaData(new TableName(f[1]), columns);
	}

	private static DsOperation operation(String[] f, TableMetaData table, String position) {
		DsOperation.OpType type = DsOperation.OpType.valueOf(f[0].toUpperCase());
		DsColumn[] before = new DsColumn[table.getNumColumns()];
		DsColumn[] after = new DsColumn[table.getNumColumns()];
		Map<String, DsToken> tokens = new LinkedHashMap<String, DsToken>();
		for (int i = 2; i < f.length; i++) {
			String[] kv = f[i].split("=", 2);
			if (kv[0].startsWith("@")) {
				tokens.put(kv[0].substring(1), new DsToken(kv[0].substring(1), kv[1]));
				continue;
			}
			ColumnMetaData column = table.getColumnMetaData(kv[0]);
			String[] values = kv.length == 1 ? new String[] { null } : kv[1].split(">", -1);
			if (values.length == 2) {
				before[column.getIndex()] = column(column, values[0]);
				after[column.getIndex()] = column(column, values[1]);
			} else {
				(type.isDelete() ? before : after)[column.getIndex()] = column(column, values[0]);
			}
		}
		return new DsOperation(type, table, before, after, tokens, position);
	}

	private static DsColumn column(ColumnMetaData column, String value) {
		boolean binary = column.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY;
		return new DsColumn(value, binary && value != null ? HexFormat.of().parseHex(value) : null);
	}
}
