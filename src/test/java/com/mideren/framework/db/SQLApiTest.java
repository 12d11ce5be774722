/*
 * Integration tests against the running WebApp's in-memory database, through the shared ISQL and
 * the lower-level DBTools, Transaction and SQL classes. start adds a note table with generated ids
 * and a second pool used by the plain SQL, SQLImplExt and failover tests. Each test uses its own
 * item ids and names so all can share the item table, which count checks by name.
 */
package com.mideren.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mideren.framework.WebApp;
import com.mideren.framework.db.cache.DBCacheFactory;
import com.mideren.framework.db.detect.DBDetectTask;
import com.mideren.framework.db.detect.DBSource;
import com.mideren.framework.db.impl.DBConnect;
import com.mideren.framework.db.impl.DBTools;
import com.mideren.framework.db.impl.SQL;
import com.mideren.framework.db.impl.SQLImpl;
import com.mideren.framework.db.impl.SQLImplExt;
import com.mideren.framework.db.impl.Transaction;
import com.mideren.framework.parameter.SystemParameter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * ISQL through SQLFactory, the templates' functions, the result cache and the failover, on the
 * application's database.
 */
public class SQLApiTest {

	private static ISQL sql;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		sql = SQLFactory.getSqlComponent();
		sql.updateInfo("create table note(id bigint auto_increment primary key, text varchar(32))");
		// a second pool, db_source2, on another in-memory database, as a user's proxool.xml adds it
		Path dir = Files.createTempDirectory("second");
		Files.createDirectories(dir.resolve("config"));
		WebApp.write(dir.resolve("config/proxool.xml"), WebApp.read(new File(System.getProperty("basedir"),
				"src/main/webapp/config/proxool.xml").toPath()).replace("db_source", "db_source2").replace("mem:xframework", "mem:second"));
		// With encryptSwitch false; the failover test later reloads the shipped file with true.
		WebApp.loadProxool(dir, "false");
	}

	@Test
	public void queryPageAndUpdateWithGeneratedKey() {
		Map<String, String> info = new HashMap<String, String>();
		// info receives the generated key under id and, after a failure, a message under msg; the
		// same map is reused across calls.
		assertTrue(sql.updateInfo("default", "insert_note", param("text", "one"), info));
		String first = info.get("id");
		assertTrue(sql.updateInfo("default", "insert_note", param("text", "two"), info));
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(info.get("id")));
		// 42 characters against varchar(32), so the insert fails, returns false and leaves a
		// message.
		assertFalse(sql.updateInfo("default", "insert_note", param("text", "far too long for the column text of a note"), info));
		assertNotNull(info.get("msg"));

		// Page 2 of size 2 covers rows (2-1)*2+1 to 2*2, that is 3 and 4, while total still counts
		// all 5 rows.
		DBResult page = sql.pagingQueryInfo("select x from (values (1),(2),(3),(4),(5)) t(x)", 2, 2);
		assertEquals(Arrays.asList((Object) 3, 4), page.getCData());
		assertEquals(5, page.getTotal());
		// Page 3 holds only row 5, and page 4 starts past the end, giving an empty result rather
		// than an error.
		assertEquals(1, sql.pagingQueryInfo("select x from (values (1),(2),(3),(4),(5)) t(x)", 3, 2).getRows());
		assertEquals(0, sql.pagingQueryInfo("select x from (values (1),(2),(3),(4),(5)) t(x)", 4, 2).getRows());
		assertEquals("two", sql.queryInfo("select text from note where id=" + info.get("id")).getValue(0, "TEXT"));
		// An unknown template id gives null from a query and false from an update.
		assertNull(sql.queryInfo("default", "no_such_sql", param("id", 1)));
		assertFalse(sql.updateInfo("default", "no_such_sql", param("id", 1)));
	}

	@Test
	public void severalStatementsAndBatchesCommitWholeOrNotAtAll() {
		// 100 and 101 go in; then 102 goes in before key 100 collides, and the count of 2 shows
		// 102 was rolled back with it.
		assertTrue(sql.updateInfo("default", "two_items", param("id", 100, "id2", 101, "name", "pair")));
		assertFalse(sql.updateInfo("default", "two_items", param("id", 102, "id2", 100, "name", "pair")));
		assertEquals(2, count("name='pair'"));

		LinkedHashMap<String, List<DBParameter>> bySqlId = new LinkedHashMap<String, List<DBParameter>>();
		bySqlId.put("insert_note", Arrays.asList(param("text", "batch")));
		// Key 100 already exists, so this batch fails and takes the note insert and item 110 with
		// it.
		bySqlId.put("insert_item", Arrays.asList(param("id", 110, "name", "batch"), param("id", 100, "name", "batch")));
		assertFalse(sql.batchUpdate("default", bySqlId));
		// Replacing an existing key keeps its place in the LinkedHashMap, so insert_note still
		// runs first.
		bySqlId.put("insert_item", Arrays.asList(param("id", 110, "name", "batch")));
		assertTrue(sql.batchUpdate(bySqlId));
		assertEquals(1, count("name='batch'"));

		LinkedHashMap<String, LinkedHashMap<String, DBParameter>> bySpace = new LinkedHashMap<String, LinkedHashMap<String, DBParameter>>();
		bySpace.put("default", new LinkedHashMap<String, DBParameter>());
		bySpace.get("default").put("insert_item", param("id", 120, "name", "two"));
		bySpace.get("default").put("two_items", param("id", 121, "id2", 120, "name", "two"));
		// two_items repeats key 120 from the first statement of the same batch, so everything
		// fails; with 122 instead all three rows go in.
		assertFalse(sql.batchUpdate2(bySpace));
		bySpace.get("default").put("two_items", param("id", 121, "id2", 122, "name", "two"));
		assertTrue(sql.batchUpdate2(bySpace));
		assertEquals(3, count("name='two'"));

		// The missing table fails the second statement and rolls back row 130, so the next batch
		// can insert 130 again.
		assertFalse(sql.batchUpdate(Arrays.asList("insert into item(id,name) values(130,'plain')", "insert into nothing values(1)")));
		assertTrue(sql.batchUpdate(Arrays.asList("insert into item(id,name) values(130,'plain')",
				"insert into item(id,name) values(131,'plain')")));
		assertEquals(2, count("name='plain'"));
	}

	@Test
	public void aCommitThatFailsIsAFailedUpdate() throws Exception {
		// Hands out a proxy whose commit always throws; every other call reaches the real
		// connection, with InvocationTargetException unwrapped so SQLExceptions surface unchanged.
		ISQL failing = new SQLImpl() {
			public Connection getConnect() {
				final Connection conn = DBConnect.getConnect();
				return (Connection) Proxy.newProxyInstance(SQLApiTest.class.getClassLoader(), new Class[] { Connection.class },
						(proxy, method, args) -> {
							if ("commit".equals(method.getName())) {
								throw new SQLException("commit failed");
							}
							try {
								return method.invoke(conn, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						});
			}
		};
		// The statements themselves succeed, but the failed commit must make the update report
		// false.
		assertFalse(failing.updateInfo("default", "two_items", param("id", 160, "id2", 161, "name", "uncommitted")));
		assertFalse(failing.batchUpdate("insert_item", Arrays.asList(param("id", 162, "name", "uncommitted"))));
		// a lost connection
		Connection lost = DBConnect.getConnect();
		DBTools.beginTrans(lost);
		lost.close();
		// Ending a transaction whose connection was closed reports false instead of throwing.
		assertFalse(DBTools.endTrans(true));
	}

	@Test
	public void transactionsOnTheThreadAndTheSqlClasses() throws Exception {
		// beginTrans binds the connection to the thread and updateInfo joins it, so nothing is
		// committed until endTrans: false rolls back, true commits.
		DBTools.beginTrans(DBConnect.getConnect());
		assertTrue(sql.updateInfo("default", "insert_item", param("id", 140, "name", "trans")));
		DBTools.endTrans(false);
		assertEquals(0, count("name='trans'"));
		DBTools.beginTrans(DBConnect.getConnect());
		assertTrue(sql.updateInfo("default", "insert_item", param("id", 140, "name", "trans")));
		DBTools.endTrans(true);
		assertEquals(1, count("name='trans'"));

		Transaction transaction = new Transaction();
		assertTrue(transaction.start());
		transaction.update("insert into item(id,name) values(141,'tx')");
		// cancel drops row 141 and start can begin again on the same Transaction; update returns
		// the changed row count.
		assertTrue(transaction.cancel());
		assertTrue(transaction.start());
		assertEquals(1, transaction.update("insert into item(id,name) values(142,'tx')"));
		assertTrue(transaction.commit());
		transaction.close();
		assertEquals(1, count("name='tx'"));

		// Reads db_source2 directly; paging 2, 2 over five rows again gives rows 3 and 4.
		SQL plain = new SQL("db_source2");
		assertEquals(0, plain.select("select * from sys_log").getRows());
		assertEquals(2, plain.select("select x from (values (1),(2),(3),(4),(5)) t(x)", 2, 2).getRows());
		plain.close();
		// a result that can't be read fails the select, no null in its place
		try (Connection conn = DBConnect.getConnect()) {
			ResultSet rows = conn.createStatement().executeQuery("select 1");
			rows.close();
			// fail() raises AssertionError, which the SQLException catch doesn't swallow, so a
			// returned result fails the test.
			DBTools.getResult(rows, -1, -1);
			fail();
		} catch (SQLException e) {
		}
	}

	@Test
	public void functionsInATemplate() {
		// a is unset, so CASE gives none; b is x, so ISNULL gives full; StrToObj turns 6*7 into
		// 42.
		DBResult result = sql.queryInfo("default", "functions", param("b", "x", "n", "6*7"));
		assertEquals("none", result.getValue(0, "c"));
		assertEquals("full", result.getValue(0, "i"));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), result.getValue(0, "y"));
		assertEquals("42", result.getValue(0, "n"));
		// The flow number must be 21 digits beginning with 01; the value itself is the failure
		// message.
		assertTrue(result.getValue(0, "f"), result.getValue(0, "f").matches("01\\d{14}\\d{5}"));
		result = sql.queryInfo("default", "functions", param("a", "x", "b", "", "n", "1"));
		assertEquals("some", result.getValue(0, "c"));
		assertEquals("empty", result.getValue(0, "i"));
	}

	@Test
	public void cachedResultsAndTheirPages() {
		DBResult started = DBCacheFactory.getCacheComponent().getValue("default", "cached_start");
		// assertSame: the query returns the cached DBResult object itself, not a new read.
		assertSame(started, sql.queryInfo("default", "cached_start", null));
		DBResult page = sql.pagingQueryInfo("default", "cached_start", null, 2, 2);
		// Two columns, so page 2 of size 2 holds the flat cells 3, 30, 4, 40, and row 1's y is 40.
		assertEquals(Arrays.asList((Object) 3, 30, 4, 40), page.getCData());
		assertEquals("40", page.getValue(1, "y"));
		assertEquals(5, page.getTotal());
		assertEquals(1, sql.pagingQueryInfo("default", "cached_start", null, 3, 2).getRows());

		int items = count("1=1");
		assertEquals(items, sql.pagingQueryInfo("default", "cached_run", null, 1, 1000).getRows());
		assertEquals(items, sql.queryInfo("default", "cached_run", null).getRows());
		assertTrue(sql.updateInfo("default", "insert_item", param("id", 150, "name", "late")));
		// Row 150 is not seen: the run-loaded cache keeps serving its first result, for plain and
		// paged queries alike.
		assertEquals(items, sql.queryInfo("default", "cached_run", null).getRows());
		assertEquals(items, sql.pagingQueryInfo("default", "cached_run", null, 1, 1000).getRows());
	}

	@Test
	public void extSourceAndFailoverToTheSecondPool() throws Exception {
		SQLImplExt ext = new SQLImplExt();
		ext.setDBSource("db_source2");
		// setDBSource sends this update to db_source2, so the default pool doesn't see the row.
		assertTrue(ext.updateInfo("default", "mark_log", param("content", "on second")));
		assertEquals(0, sql.queryInfo("select * from sys_log where content='on second'").getRows());

		// With DBCluster true the detect task may switch pools; its first run keeps db_source
		// while that pool is alive.
		SystemParameter.getInstance().setParameter("default", "DBCluster", "true");
		try {
			new DBDetectTask().run();
			assertEquals("proxool.db_source", DBSource.getInstance().getDBSourceConnStr());
			// With the primary pool gone, the next check switches to db_source2, and the shared
			// sql then reads the row written there.
			ProxoolFacade.removeConnectionPool("db_source");
			new DBDetectTask().run();
			assertEquals("proxool.db_source2", DBSource.getInstance().getDBSourceConnStr());
			assertEquals(1, sql.queryInfo("select * from sys_log where content='on second'").getRows());
		} finally {
			// Reloads the shipped pools before the next check, so db_source exists again and is
			// picked; DBCluster is turned off last.
			WebApp.loadProxool(WebApp.root.toPath(), "true");
			new DBDetectTask().run();
			SystemParameter.getInstance().setParameter("default", "DBCluster", "false");
		}
		assertEquals("proxool.db_source", DBSource.getInstance().getDBSourceConnStr());
		assertEquals(0, sql.queryInfo("select * from sys_log where content='on second'").getRows());
	}

	private static int count(String where) {
		return Integer.parseInt(sql.queryInfo("select count(*) n from item where " + where).getValue(0, "n"));
	}

	private static DBParameter param(Object... pairs) {
		DBParameter param = new DBParameter();
		// Name, value pairs; names must be Strings, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			param.setObject((String) pairs[i], pairs[i + 1]);
		}
		return param;
	}
}
