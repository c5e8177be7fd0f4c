package oracle.goldengate.handler.hbase;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import host.GoldenGateRunner;
import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.meta.DsMetaData;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the HBase Handler as GoldenGate joins it (made by HBaseHandlerFactory, configured through its setters, fed
 * through its callbacks) against the real HBase server, and reads HBase back with the client.
 */
public class HBaseHandlerTest {
	private static Connection connection;
	private DataSourceListener handler;
	/** A table name of its own for each test, written $T in the trail lines. */
	private final String table = "T" + System.nanoTime();

	@BeforeClass
	public static void connect() throws Exception {
		connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		connection.close();
	}

	@After
	public void destroy() {
		if (handler != null) {
			handler.destroy();
		}
	}

	private Status run(String settings, String... trail) throws Exception {
		Properties props = new Properties();
		props.load(new StringReader("gg.handlerlist=hbase\ngg.handler.hbase.type=" + HBaseHandlerFactory.class.getName()
				+ "\n" + settings));
		handler = GoldenGateRunner.createHandler(props);
		DsMetaData metaData = new DsMetaData();
		handler.init(new DsConfiguration(), metaData);
		return GoldenGateRunner.play(handler, metaData, Arrays.asList(String.join("\n", trail).replace("$T", table).split("\n")));
	}

	private Result row(String namespace, String rowkey) throws Exception {
		try (Table t = connection.getTable(TableName.valueOf(namespace, table))) {
			return t.get(new Get(Bytes.toBytes(rowkey)));
		}
	}

	private static String cell(Result row, String column) {
		return Bytes.toString(row.getValue(Bytes.toBytes("cf"), Bytes.toBytes(column)));
	}

	@Test
	public void insertLandsAsRow() throws Exception {
		assertEquals(Status.OK, run("", "table|QASOURCE.$T|CUST_CODE*|NAME", "insert|QASOURCE.$T|CUST_CODE=WILL|NAME=BG SOFTWARE", "commit"));
		Result row = row("QASOURCE", "WILL");
		assertEquals("WILL", cell(row, "CUST_CODE"));
		assertEquals("BG SOFTWARE", cell(row, "NAME"));
	}
}
