/*
 * Drives the HBase handler end to end against a live HBase server: each test builds a handler from
 * gg.handler.hbase.* settings through start, feeds it trail records through play, then reads rows,
 * cells and table descriptors back through one shared client connection. Each test instance has
 * its own table name, put in place of $T, so tests never see each other's rows while namespaces
 * stay fixed. Every handler made is kept in handlers and destroyed after its test, while the
 * connection lives for the whole class.
 */
package oracle.goldengate.handler.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import host.GoldenGateRunner;
import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.util.ConfigException;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionConfiguration;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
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
 * through its callbacks by the runner's trail reader) against the real HBase server, and reads HBase back with the
 * client.
 */
public class HBaseHandlerTest {
	/**
	 * Opened once before the class and closed once after it, so no test may close it.
	 */
	private static Connection connection;
	/**
	 * Each handler that start makes, so destroy can release all of them after every test,
	 * including tests whose assertions failed.
	 */
	private final List<DataSourceListener> handlers = new ArrayList<DataSourceListener>();
	/** A table name of its own for each test, written $T in the trail records. */
	private final String table = "T" + System.nanoTime();

	@BeforeClass
	public static void connect() throws Exception {
		// The server is located through the HBase configuration files found on the classpath.
		connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		connection.close();
	}

	@After
	public void destroy() {
		for (DataSourceListener handler : handlers) {
			handler.destroy();
		}
	}

	/** Makes and initializes the handler with the given gg.handler.hbase.&lt;property&gt;=value settings. */
	private GoldenGateRunner start(String... settings) throws Exception {
		// Each setting is split at its first '=' only, so a value may itself contain '='; a
		// setting with no '=' makes kv[1] throw ArrayIndexOutOfBoundsException.
		Properties props = new Properties();
		props.setProperty("gg.handlerlist", "hbase");
		props.setProperty("gg.handler.hbase.type", HBaseHandlerFactory.class.getName());
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			props.setProperty("gg.handler.hbase." + kv[0], kv[1]);
		}
		// If createHandler throws, as in the Kerberos test, nothing is added and there is nothing
		// to destroy.
		DataSourceListener handler = GoldenGateRunner.createHandler(props);
		handlers.add(handler);
		return new GoldenGateRunner(handler);
	}

	/**
	 * Every $T in each record becomes this test's table name, so "insert|QASOURCE.$T|ID=1" becomes
	 * "insert|QASOURCE.T<nanos>|ID=1"; the runner's status for the whole batch is returned.
	 */
	private Status play(GoldenGateRunner runner, String... trail) {
		List<String> lines = new ArrayList<String>();
		for (String record : trail) {
			lines.add(record.replace("$T", table));
		}
		return runner.play(lines);
	}

	/**
	 * An absent row gives an empty Result, not null, which is why tests check it with isEmpty; the
	 * Table is closed after each read.
	 */
	private Result row(String namespace, String rowkey) throws Exception {
		try (Table t = connection.getTable(TableName.valueOf(namespace, table))) {
			return t.get(new Get(Bytes.toBytes(rowkey)));
		}
	}

	/** The row's cell of that column in any family, non-printable bytes escaped; null when there is none. */
	private static String cell(Result row, String column) {
		// Only the qualifier is compared, so when several families hold the column, the first cell
		// the Result lists wins.
		for (Cell c : row.rawCells()) {
			if (Bytes.toString(CellUtil.cloneQualifier(c)).equals(column)) {
				// toStringBinary escapes non-printable bytes as \xHH, so the bytes CA FE read back
				// as "\xCA\xFE".
				return Bytes.toStringBinary(CellUtil.cloneValue(c));
			}
		}
		return null;
	}

	@Test
	public void kerberosWithoutPrincipalIsRefused() {
		// Start must refuse a keytab with no principal; the message checked is the cause's, not
		// the ConfigException's own.
		ConfigException e = assertThrows(ConfigException.class,
				() -> start("authType=kerberos", "kerberosKeytabFile=/etc/gg.keytab"));
		assertTrue(e.getCause().getMessage().contains("not configured"));
	}

	@Test
	public void insertMakesNamespaceTableRowkeyAndCells() throws Exception {
		// CDATA[ - ] keeps its spaces, so the key columns ID=1 and REGION=EU join into the rowkey
		// "1 - EU".
		GoldenGateRunner gg = start("hBaseColumnFamilyName=d", "rowkeyDelimiter=CDATA[ - ]", "nullValueRepresentation=<null>");
		// CITY has no value, so it must be stored as the configured text <null>; PHOTO is binary,
		// so hex CAFE must be stored as two raw bytes.
		assertEquals(Status.OK, play(gg, "table|CAT.QASOURCE.$T|ID*|REGION*|NAME|CITY|PHOTO:binary",
				"insert|CAT.QASOURCE.$T|ID=1|REGION=EU|NAME=BG SOFTWARE|CITY|PHOTO=CAFE", "commit"));
		// The catalog and schema CAT.QASOURCE are expected as the namespace CAT_QASOURCE.
		Result row = row("CAT_QASOURCE", "1 - EU");
		assertEquals("BG SOFTWARE", cell(row, "NAME"));
		assertEquals("<null>", cell(row, "CITY"));
		assertEquals("\\xCA\\xFE", cell(row, "PHOTO"));
		try (Admin admin = connection.getAdmin()) {
			// The table must have exactly one family, the one named by hBaseColumnFamilyName.
			assertEquals("[d]", admin.getDescriptor(TableName.valueOf("CAT_QASOURCE", table)).getColumnFamilyNames()
					.stream().map(Bytes::toString).toList().toString());
		}
	}

	@Test
	public void insertFallsBackToDefaultNamespaceOmitsNullsAndNeedsAKey() throws Exception {
		GoldenGateRunner gg = start("omitNullValues=true");
		// The name QA-SRC is expected to end up in the default namespace, and with omitNullValues
		// the null CITY must get no cell at all.
		assertEquals(Status.OK, play(gg, "table|QA-SRC.$T|ID*|CITY", "insert|QA-SRC.$T|ID=1|CITY", "commit"));
		Result row = row("default", "1");
		assertEquals("1", cell(row, "ID"));
		assertNull(cell(row, "CITY"));
		// NAME has no * mark, so this table has no key column and its insert must abend; the K
		// prefix gives it a name apart from $T.
		assertEquals(Status.ABEND, play(gg, "table|QA-SRC.K$T|NAME", "insert|QA-SRC.K$T|NAME=X"));
	}

	@Test
	public void bufferedPutOrDeleteThatFailsAbends() throws Exception {
		GoldenGateRunner puts = start();
		GoldenGateRunner deletes = start();
		for (GoldenGateRunner gg : List.of(puts, deletes)) {
			// Both runners first create the table with one committed insert; the table is then
			// dropped under both, so their next mutations fail on the server.
			assertEquals(Status.OK, play(gg, "table|QASOURCE.$T|ID*|V", "insert|QASOURCE.$T|ID=0", "commit"));
		}
		try (Admin admin = connection.getAdmin()) {
			admin.disableTable(TableName.valueOf("QASOURCE", table));
			admin.deleteTable(TableName.valueOf("QASOURCE", table));
		}
		// Past the client's 2 MB write buffer, the mutation that fills it is sent at once and fails.
		assertEquals(Status.ABEND, play(puts, "insert|QASOURCE.$T|ID=1|V=" + "x".repeat(3 << 20)));
		List<String> trail = new ArrayList<String>();
		// The number of 30000-byte-key deletes whose heap sizes fill the default write buffer,
		// plus one: with each Delete over 30000 bytes this is at most 70, and the overflow sends
		// them with no commit in the trail.
		long fill = ConnectionConfiguration.WRITE_BUFFER_SIZE_DEFAULT / new Delete(new byte[30000]).heapSize() + 1;
		for (int i = 0; i < fill; i++) {
			// %030000d zero-pads i to 30000 digits, so each rowkey is 30000 bytes, the size the
			// Delete above was measured at.
			trail.add(String.format("delete|QASOURCE.$T|ID=%030000d", i));
		}
		assertEquals(Status.ABEND, play(deletes, trail.toArray(new String[0])));
	}

	@Test
	public void updatePutsAfterValuesAndKeepsOtherCells() throws Exception {
		// The update carries only NAME, so CITY must keep the value the insert gave it.
		assertEquals(Status.OK, play(start(), "table|QASOURCE.$T|ID*|NAME|CITY", "insert|QASOURCE.$T|ID=1|NAME=A|CITY=X",
				"commit", "update|QASOURCE.$T|ID=1|NAME=B", "commit"));
		Result row = row("QASOURCE", "1");
		assertEquals("B", cell(row, "NAME"));
		assertEquals("X", cell(row, "CITY"));
	}

	@Test
	public void deleteRemovesTheRowOfTheBeforeKey() throws Exception {
		assertEquals(Status.OK, play(start(), "table|QASOURCE.$T|ID*|NAME", "insert|QASOURCE.$T|ID=1|NAME=A",
				"insert|QASOURCE.$T|ID=2|NAME=B", "commit", "delete|QASOURCE.$T|ID=1", "commit"));
		assertTrue(row("QASOURCE", "1").isEmpty());
		assertEquals("B", cell(row("QASOURCE", "2"), "NAME"));
	}

	@Test
	public void pkUpdateAbendsUpdatesOrDeletesAndInserts() throws Exception {
		// ID=OLD>NEW is a key change from OLD to NEW; the same table is shared by the fresh
		// handler of each run below.
		String[] trail = { "table|QASOURCE.$T|ID*|NAME", "insert|QASOURCE.$T|ID=OLD|NAME=A", "commit",
				"pkupdate|QASOURCE.$T|ID=OLD>NEW|NAME=B", "commit" };
		assertEquals(Status.ABEND, play(start("pkUpdateHandling=abend"), trail));
		// An unknown handling value must abend too rather than fall back to another handling.
		assertEquals(Status.ABEND, play(start("pkUpdateHandling=bogus"), trail));
		assertEquals(Status.OK, play(start("pkUpdateHandling=update"), trail));
		assertEquals("B", cell(row("QASOURCE", "NEW"), "NAME"));
		// Update handling writes the new key's row and leaves the OLD row in place.
		assertEquals("A", cell(row("QASOURCE", "OLD"), "NAME"));
		// The new key becomes NEWER, so the delete-insert run cannot land on the NEW row already
		// written.
		trail[3] = trail[3].replace("NEW", "NEWER");
		assertEquals(Status.OK, play(start("pkUpdateHandling=delete-insert"), trail));
		assertEquals("B", cell(row("QASOURCE", "NEWER"), "NAME"));
		assertTrue(row("QASOURCE", "OLD").isEmpty());
	}

	@Test
	public void truncateLeavesTheTableEmpty() throws Exception {
		assertEquals(Status.OK, play(start(), "table|QASOURCE.$T|ID*", "insert|QASOURCE.$T|ID=1", "commit",
				"truncate|QASOURCE.$T", "commit"));
		try (Admin admin = connection.getAdmin()) {
			// Truncate must empty the table while keeping it.
			assertTrue(admin.tableExists(TableName.valueOf("QASOURCE", table)));
		}
		assertTrue(row("QASOURCE", "1").isEmpty());
	}

	@Test
	public void rowsReachHBaseAtOnceAtTheCommitOrWithTheTransaction() throws Exception {
		GoldenGateRunner autoFlush = start("hBaseAutoFlush=true");
		play(autoFlush, "table|QASOURCE.$T|ID*", "insert|QASOURCE.$T|ID=auto");
		// With auto flush the insert is visible before any commit.
		assertFalse(row("QASOURCE", "auto").isEmpty());

		GoldenGateRunner buffered = start();
		play(buffered, "table|QASOURCE.$T|ID*", "insert|QASOURCE.$T|ID=buffered");
		// Without auto flush the row waits for the commit.
		assertTrue(row("QASOURCE", "buffered").isEmpty());
		play(buffered, "commit");
		assertFalse(row("QASOURCE", "buffered").isEmpty());

		GoldenGateRunner tx = start("mode=tx", "hBaseAutoFlush=true");
		play(tx, "table|QASOURCE.$T|ID*", "insert|QASOURCE.$T|ID=tx1", "insert|QASOURCE.$T|ID=tx2");
		// In tx mode even auto flush waits, since the operations are processed only at the commit.
		assertTrue(row("QASOURCE", "tx1").isEmpty());
		play(tx, "commit");
		assertFalse(row("QASOURCE", "tx1").isEmpty());
		assertFalse(row("QASOURCE", "tx2").isEmpty());
	}

	@Test
	public void tokensAreJoinedWithTheConfiguredDelimiters() throws Exception {
		GoldenGateRunner gg = start("includeTokens=true", "keyValueDelimiter=CDATA[: ]", "keyValuePairDelimiter=;");
		// Tokens are joined in trail order into one "tokens" cell: key and value by ": " (CDATA
		// keeps the space), pairs by ";", giving "L: 206;R: AB".
		assertEquals(Status.OK, play(gg, "table|QASOURCE.$T|ID*", "insert|QASOURCE.$T|ID=1|@L=206|@R=AB", "commit"));
		assertEquals("L: 206;R: AB", cell(row("QASOURCE", "1"), "tokens"));
	}

	@Test
	public void deleteAndReinsertInOneTransactionLeaveTheRow() throws Exception {
		// Twenty keys, so that some delete and its re-insert surely share a millisecond.
		List<String> trail = new ArrayList<String>(List.of("table|QASOURCE.$T|ID*|NAME"));
		for (int i = 0; i < 20; i++) {
			trail.add("delete|QASOURCE.$T|ID=" + i);
			trail.add("insert|QASOURCE.$T|ID=" + i + "|NAME=B");
		}
		trail.add("commit");
		// Each key's delete and re-insert go out in one transaction, and every row must still hold
		// NAME=B afterwards.
		assertEquals(Status.OK, play(start("mode=tx"), trail.toArray(new String[0])));
		for (int i = 0; i < 20; i++) {
			assertEquals("B", cell(row("QASOURCE", String.valueOf(i)), "NAME"));
		}
	}

	@Test
	public void hBase20InterfaceInsertsAndUpdates() throws Exception {
		// With hBase20Compatible, the insert and update must still give the key cell ID and the
		// updated NAME.
		assertEquals(Status.OK, play(start("hBase20Compatible=true"), "table|QASOURCE.$T|ID*|NAME",
				"insert|QASOURCE.$T|ID=1|NAME=A", "commit", "update|QASOURCE.$T|ID=1|NAME=B", "commit"));
		Result row = row("QASOURCE", "1");
		assertEquals("1", cell(row, "ID"));
		assertEquals("B", cell(row, "NAME"));
	}

	@Test
	public void statusReportCountsWhatHappened() throws Exception {
		assertEquals(Status.OK, play(start(), "table|QASOURCE.$T|ID*|NAME", "insert|QASOURCE.$T|ID=1|NAME=A",
				"update|QASOURCE.$T|ID=1|NAME=B", "commit", "delete|QASOURCE.$T|ID=1", "commit", "truncate|QASOURCE.$T",
				"commit", "ddl|QASOURCE.$T|ALTER TABLE QASOURCE.$T ADD CITY VARCHAR2(20)"));
		// For the trail above, three commits give transactions=3; the insert, update, delete and
		// truncate give operations=4; the closing DDL counts only as ddl operations=1; the only
		// handler of this test is at index 0.
		assertEquals("Status report: mode=op, transactions=3, operations=4, inserts=1, updates=1, deletes=1, truncates=1, "
				+ "ddl operations=1, client waits=0", handlers.get(0).reportStatus());
	}
}
