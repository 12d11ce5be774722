/*
 * Drives the framework's web actions end to end against one started WebApp, whose database start
 * fills with three item rows linked by pid: root 1, child 2 under 1, leaf 3 under 2. Most tests
 * call WebApp.get with a path and name/value pairs and get back the response text. They compare
 * JSON with assertJson, so key order doesn't matter. Other tests call loaders, the detect task and
 * the log components directly and read the results back through SQLFactory queries. Log rows may
 * appear after the call that makes them returns, so waitForLog polls sys_log. All tests share the
 * one application and its data, and rows some tests add, such as 10, 11 and 20, stay for the rest.
 */
package com.mideren.framework.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideren.framework.WebApp;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.db.function.load.DBFunctionManager;
import com.mideren.framework.db.impl.DBConnect;
import com.mideren.framework.db.detect.DBSource;
import com.mideren.framework.db.load.DBSourceLoader;
import com.mideren.framework.db.template.DBtemplate;
import com.mideren.framework.detect.service.DetectService;
import com.mideren.framework.detect.task.DetectTask;
import com.mideren.framework.log.LogTools;
import com.mideren.framework.log.LoggerFactory;
import com.mideren.framework.log.bean.LogBean;
import com.mideren.framework.log.impl.LogProperties;
import com.mideren.framework.log.impl.LogThreadLocal;
import com.mideren.framework.log.impl.LoggerImpl;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.startup.FrameStartup;
import com.mideren.framework.task.impl.TaskManager;
import com.mideren.framework.threadpool.ThreadPoolFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The web application's jobs, through FrameStartup.online() and WebDispatcher.
 */
public class WebDispatcherTest {

	/**
	 * Runs once for the class; these three inserts give the view, list and tree tests their rows.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.get("/commonAction/update", "sqlId", "insert_item", "id", "1", "name", "root");
		WebApp.get("/commonAction/update", "sqlId", "insert_item", "id", "2", "name", "child", "pid", "1");
		WebApp.get("/commonAction/update", "sqlId", "insert_item", "id", "3", "name", "leaf", "pid", "2");
	}

	@Test
	public void startRunsEveryLoadItemWithoutError() {
		// startErrors collects failures of load items during start; an empty list prints as [].
		assertEquals("[]", WebApp.startErrors.toString());
		assertEquals("01", SystemParameter.getInstance().getParameter("instanceid"));
		assertNotNull(ThreadPoolFactory.getExecutor("systemlog"));
		assertNotNull(DBFunctionManager.getFunction("StrToObj"));
		assertNotNull(DBtemplate.getSourceSqlStr("default", "health_detect"));
		assertNotNull(TaskManager.getTask("defaultdetectTask"));
	}

	@Test
	public void proxoolFileIsEncryptedAndReadAgain() throws Exception {
		String encrypted = WebApp.read(new File(WebApp.root, "config/proxool.xml").toPath());
		// Start rewrote the web root's copy encrypted, so the JDBC URL no longer shows in it,
		// while the source copy still shows it.
		assertFalse(encrypted.contains("jdbc:h2"));
		assertTrue(WebApp.read(new File(System.getProperty("basedir"), "src/main/webapp/config/proxool.xml").toPath()).contains("jdbc:h2"));

		// a second start reads the encrypted file; encryptSwitch=false leaves a plain one plain
		Path again = Files.createTempDirectory("again");
		Files.createDirectories(again.resolve("config"));
		WebApp.write(again.resolve("config/proxool.xml"), encrypted.replace("db_source", "again"));
		String plain = WebApp.read(new File(System.getProperty("basedir"), "src/main/webapp/config/proxool.xml").toPath()).replace("db_source", "plain");
		String saved = FrameStartup.PROJECT_PATH;
		// DBSourceLoader reads config/proxool.xml below PROJECT_PATH, which must end in a
		// separator; finally restores the path for the other tests.
		FrameStartup.PROJECT_PATH = again + File.separator;
		try {
			new DBSourceLoader().load(new HashMap());
			// A file that is already encrypted is loaded and left exactly as it was.
			assertEquals(encrypted.replace("db_source", "again"), WebApp.read(again.resolve("config/proxool.xml")));
			WebApp.write(again.resolve("config/proxool.xml"), plain);
			Map<String, String> off = new HashMap<String, String>();
			// The switch is given in upper case as FALSE; with it off, the plain file is loaded
			// and not rewritten.
			off.put("encryptSwitch", "FALSE");
			new DBSourceLoader().load(off);
			assertEquals(plain, WebApp.read(again.resolve("config/proxool.xml")));
		} finally {
			FrameStartup.PROJECT_PATH = saved;
		}
		// Each load registered a pool under the replaced alias, so a working connection through
		// each proves its file was read.
		for (String alias : new String[] { "again", "plain" }) {
			try (Connection conn = DBConnect.getConnect(alias)) {
				assertTrue(conn.createStatement().executeQuery("select count(*) from sys_log").next());
			}
		}
	}

	@Test
	public void detect() throws Exception {
		assertEquals("{\"success\":\"true\"}", WebApp.get("/detectAction/detect"));
	}

	@Test
	public void detectTaskFlipsTheStateAfterFailuresAndSuccesses() throws Exception {
		DetectTask task = new DetectTask();
		Map<String, String> attributes = new HashMap<String, String>();
		// The state turns false after FAILCOUNT failures in a row and true again after
		// SUCCESSCOUNT successes in a row: here 2 and 1.
		attributes.put("FAILCOUNT", "2");
		attributes.put("SUCCESSCOUNT", "1");
		task.setAttribute(attributes);
		task.run();
		// without its pool health_detect fails
		ProxoolFacade.removeConnectionPool(DBSource.getInstance().getDBSourceConnStr().substring("proxool.".length()));
		try {
			task.run();
			assertTrue(DetectService.healthState);
			// a success between two failures: they are not two in a row
			WebApp.loadProxool(WebApp.root.toPath(), "true");
			task.run();
			ProxoolFacade.removeConnectionPool(DBSource.getInstance().getDBSourceConnStr().substring("proxool.".length()));
			task.run();
			assertTrue(DetectService.healthState);
			// Second failure in a row after the success before it, which reaches FAILCOUNT 2 and
			// sets the state false.
			task.run();
			assertEquals("{\"success\":\"false\"}", WebApp.get("/detectAction/detect"));
		} finally {
			WebApp.loadProxool(WebApp.root.toPath(), "true");
		}
		// One success, matching SUCCESSCOUNT 1, sets the state back to true.
		task.run();
		assertEquals("{\"success\":\"true\"}", WebApp.get("/detectAction/detect"));
	}

	@Test
	public void viewUpdateAndBatchUpdate() throws Exception {
		assertJson("{\"id\":2,\"name\":\"child\",\"pid\":1,\"success\":\"true\"}",
				WebApp.get("/commonAction/view", "sqlId", "view_item", "id", "2"));
		// No row with id 99, so only the success key comes back.
		assertJson("{\"success\":\"true\"}", WebApp.get("/commonAction/view", "sqlId", "view_item", "id", "99"));
		// a NULL int column is null, not 0; a bean name in another case finds the bean
		assertJson("{\"id\":1,\"name\":\"root\",\"success\":\"true\"}",
				WebApp.get("/commonAction/view", "serviceId", "CommonService", "sqlId", "view_item", "id", "1"));
		// an action that fails reaches the container
		try {
			WebApp.get("/commonAction/view", "sqlId", "no_such_sql");
			fail();
		} catch (ServletException e) {
		}
		// Row 1 already exists, so the insert fails and the answer carries the update-failure
		// message.
		assertJson("{\"success\":\"false\",\"message\":\"数据更新失败\"}",
				WebApp.get("/commonAction/update", "sqlId", "insert_item", "id", "1", "name", "again"));

		assertJson("{\"success\":\"true\"}", WebApp.get("/commonAction/batchUpdate", "sqlId", "insert_item",
				"batchwhere", "[{\"id\":\"10\",\"name\":\"a\"},{\"id\":\"11\",\"name\":\"b\"}]"));
		// This batch inserts 12 and then fails on the existing 10; the checks below show row 11 of
		// the first batch kept and row 12 gone, so a failing batch keeps none of its rows.
		assertJson("{\"success\":\"false\",\"message\":\"数据更新失败\"}", WebApp.get("/commonAction/batchUpdate",
				"sqlId", "insert_item", "batchwhere", "[{\"id\":\"12\",\"name\":\"c\"},{\"id\":\"10\",\"name\":\"d\"}]"));
		assertEquals("b", SQLFactory.getSqlComponent().queryInfo("view_item", param("id", "11")).getValue(0, "name"));
		assertEquals(0, SQLFactory.getSqlComponent().queryInfo("view_item", param("id", "12")).getRows());
		// Without batchwhere the answer is a different failure message, asking to contact the
		// administrator.
		assertJson("{\"success\":\"false\",\"message\":\"数据更新失败,请联系管理员\"}",
				WebApp.get("/commonAction/batchUpdate", "sqlId", "insert_item"));
	}

	@Test
	public void functionsTakeTheirParametersFromTheRequest() throws Exception {
		// The functions statement reads a, b and n from the request; n = 6*7 comes back as 42, and
		// leaving all three out changes c and i.
		JsonObject given = JsonParser.parseString(WebApp.get("/commonAction/view", "sqlId", "functions", "a", "x", "b",
				"y", "n", "6*7")).getAsJsonObject();
		assertEquals("some", given.get("c").getAsString());
		assertEquals("full", given.get("i").getAsString());
		assertEquals(42, given.get("n").getAsInt());
		JsonObject missing = JsonParser.parseString(WebApp.get("/commonAction/view", "sqlId", "functions")).getAsJsonObject();
		assertEquals("none", missing.get("c").getAsString());
		assertEquals("empty", missing.get("i").getAsString());
	}

	@Test
	public void listPagesTheRows() throws Exception {
		long start = System.currentTimeMillis();
		String answer = WebApp.get("/commonAction/list", "sqlId", "list_item", "minid", "2", "page", "2", "pagesize", "1");
		// The whole call must finish within 10 seconds.
		assertTrue(System.currentTimeMillis() - start < 10000);
		// minid 2 matches ids 2 and up; with pagesize 1, page 2 holds the leaf row, and Total
		// counts every match, including rows other tests added, hence countItems(2).
		assertJson("{\"Rows\":[{\"id\":3,\"name\":\"leaf\"}],\"Total\":" + countItems(2) + ",\"success\":\"true\"}",
				answer);
	}

	@Test
	public void comboBoxAndTree() throws Exception {
		assertJson("[{\"id\":\"3\",\"text\":\"leaf\"},{\"id\":\"2\",\"text\":\"child\"}]", WebApp.get(
				"/LigerDataAction/getComboBox", "condition", "{\"id\":\"id\",\"text\":\"name\",\"table\":\"item\","
						+ "\"where\":[{\"op\":\"in\",\"field\":\"id\",\"value\":\"2,3\"}]}"));
		// With no condition the answer is an empty array.
		assertEquals("[]", WebApp.get("/LigerDataAction/getComboBox"));
		// a quote in a value stays in the value; a table name that is no name is refused
		WebApp.get("/commonAction/update", "sqlId", "insert_item", "id", "20", "name", "it's");
		assertJson("[{\"id\":\"20\",\"text\":\"it's\"}]", WebApp.get("/LigerDataAction/getComboBox", "condition",
				"{\"id\":\"id\",\"text\":\"name\",\"table\":\"item\",\"where\":[{\"op\":\"=\",\"field\":\"name\",\"value\":\"it's\"}]}"));
		try {
			// A table name with a space is refused, and the failure reaches the container as a
			// ServletException.
			WebApp.get("/LigerDataAction/getComboBox", "condition", "{\"id\":\"id\",\"text\":\"name\",\"table\":\"my items\"}");
			fail();
		} catch (ServletException e) {
		}
		String tree = WebApp.get("/LigerDataAction/getTree", "condition",
				"{\"id\":\"id\",\"text\":\"name\",\"pid\":\"pid\",\"table\":\"item\","
						+ "\"where\":[{\"op\":\"sql\",\"value\":\"id in (2,3)\"}]}");
		// Each tree node repeats id, text and pid as id1, text1 and pid1 and adds the row's
		// columns; create_time is dropped before comparing because it depends on when the row was
		// inserted.
		assertEquals(JsonParser.parseString("{\"id\":\"3\",\"text\":\"leaf\",\"pid\":\"2\",\"id1\":\"3\",\"text1\":\"leaf\","
				+ "\"pid1\":\"2\",\"name\":\"leaf\"}"), withoutCreateTime(JsonParser.parseString(tree).getAsJsonArray().get(1)));
		assertEquals(2, JsonParser.parseString(tree).getAsJsonArray().size());
	}

	@Test
	public void requestsAndStatementsBecomeLogRows() throws Exception {
		WebApp.get("/detectAction/detect");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/business");
		LogTools.beginLog(request);
		LogProperties.setBussFlowNo("F-1");
		LogProperties.setBussExecStatus(false);
		LogTools.endLog();
		// Clears the thread's log context, so the calls below run as if outside a request.
		LogThreadLocal.remove();
		// outside a request there is nothing to add to
		LogProperties.setBussFlowNo("F-2");
		LogProperties.setBussExecStatus(true);
		LogBean own = new LogBean();
		own.setContent("by its own logger");
		// One bean goes straight to LoggerImpl and one through LoggerFactory; both rows are
		// checked below.
		new LoggerImpl().logger(own);
		LogBean bean = new LogBean();
		bean.setServiceName("bean-service");
		bean.setContent("by bean");
		bean.setResult(true);
		LoggerFactory.getLogComponent().logger(bean);

		WebApp.get("/commonAction/view", "sqlId", "view_item", "id", "3");

		// the request's own row, and a row of its statement with the request's ip and service
		waitForLog("service='/commonAction/view' and content is null and end_time is not null");
		waitForLog("service='/commonAction/view' and ip='127.0.0.1' and content like '%from item where id=%'");
		waitForLog("content='by its own logger'");
		DBResult row = waitForLog("content='by bean'");
		assertEquals("bean-service", row.getValue(0, "service"));
		assertEquals("true", row.getValue(0, "result"));
		row = waitForLog("flow_no='F-1'");
		assertEquals("/business", row.getValue(0, "service"));
		assertEquals("false", row.getValue(0, "exec_status"));
		assertEquals("127.0.0.1", row.getValue(0, "ip"));
		assertNotNull(row.getValue(0, "end_time"));
		assertTrue(logged("/detectAction/detect", "service") > 0);
		// isWriteDBLog: each statement is logged, but not the statement that writes the log
		assertTrue(logged("%from item where id=%", "content") > 0);
		// The pause gives pending log writes time to finish, so a zero count afterwards isn't just
		// a count taken too early.
		Thread.sleep(2500);
		assertEquals(0, logged("insert into sys_log(app_id%", "content"));
	}

	private static DBResult waitForLog(String where) throws Exception {
		for (int i = 0; i < 100; i++) {
			// The where text is appended as given; 100 tries 100 ms apart wait about 10 seconds
			// before the AssertionError naming the condition.
			DBResult all = SQLFactory.getSqlComponent().queryInfo("select * from sys_log where " + where);
			if (all.getRows() > 0) {
				return all;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no log row " + where);
	}

	private static int logged(String like, String column) {
		// The pattern goes inside quotes unchanged, so % wildcards work; the count comes back as
		// the text of column n and is parsed.
		return Integer.parseInt(SQLFactory.getSqlComponent()
				.queryInfo("select count(*) n from sys_log where " + column + " like '" + like + "'").getValue(0, "n"));
	}

	private static int countItems(int minId) {
		// Counts the item rows at or above minId, for comparison with a paged answer's Total.
		return Integer.parseInt(SQLFactory.getSqlComponent()
				.queryInfo("select count(*) n from item where id >= " + minId).getValue(0, "n"));
	}

	private static com.google.gson.JsonElement withoutCreateTime(com.google.gson.JsonElement row) {
		row.getAsJsonObject().remove("create_time");
		return row;
	}

	private static DBParameter param(String key, Object value) {
		DBParameter param = new DBParameter();
		param.setObject(key, value);
		return param;
	}

	/**
	 * Compares parsed JSON trees, so key order and spacing don't matter.
	 */
	private static void assertJson(String expected, String actual) {
		assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
	}
}
