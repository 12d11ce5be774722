/*
 * Starts one copy of the application for every test class in the JVM and serves mock requests to
 * it. The static fields are shared state: root doubles as the started flag, startErrors collects
 * startup errors, and dispatcher is what get drives. loadProxool reruns the pool loader on another
 * folder, and jar, read and write are the file helpers start uses.
 */
package com.mideren.framework;

import com.mideren.framework.db.load.DBSourceLoader;
import com.mideren.framework.servlet.WebDispatcher;
import com.mideren.framework.startup.FrameStartup;
import com.mideren.framework.startup.StartupTest;
import com.mideren.framework.task.ScheduledTaskTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The web application as the tests start it: a temporary copy of src/main/webapp, with the
 * test's own templates, isWriteDBLog on and business jars in lib and on the context class loader,
 * as a container has them; started by FrameStartup.online(); WebDispatcher on a mock servlet
 * config.
 */
public class WebApp {

	/**
	 * Tested first by start, so once it is set every later call returns at once.
	 */
	public static File root;
	/** the ERROR events logged while the application started */
	public static List<String> startErrors = new ArrayList<String>();
	public static WebDispatcher dispatcher;

	public static synchronized void start() throws Exception {
		if (root != null) {
			return;
		}
		// Needs the basedir system property naming the project folder; without it Paths.get throws
		// NullPointerException.
		final Path from = Paths.get(System.getProperty("basedir"), "src/main/webapp");
		final Path to = Files.createTempDirectory("webapp");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Only files are copied, each after creating its parent folders, so empty source
				// folders are not reproduced.
				if (!Files.isDirectory(file)) {
					Files.createDirectories(to.resolve(from.relativize(file)).getParent());
					Files.copy(file, to.resolve(from.relativize(file)));
				}
			}
		}
		Path parameters = to.resolve("config/parameters.xml");
		// A plain text replace: if the file doesn't hold exactly that attribute text, nothing
		// changes and no error is raised.
		write(parameters, read(parameters).replace("\"isWriteDBLog\" value=\"false\"", "\"isWriteDBLog\" value=\"true\""));
		// Templates the tests call by id: item and note inserts, a two-statement insert, a query
		// using the template functions, a date filter and two selects marked to cache at start or
		// at run; the >= must be escaped in XML.
		write(to.resolve("config/dbtemplate/test.xml"), "<dbtemplate><group>"
				+ "<statement id='create_item'>create table if not exists item(id int primary key, name varchar(32), pid int,"
				+ " create_time timestamp default current_timestamp)</statement>"
				+ "<statement id='insert_item'>insert into item(id,name,pid) values(#id#,#name#,#pid#)</statement>"
				+ "<statement id='view_item'>select id,name,pid from item where id=#id#</statement>"
				+ "<statement id='list_item'>select id,name from item where id &gt;= #minid# order by id</statement>"
				+ "<statement id='two_items'>insert into item(id,name) values(#id#,#name#);"
				+ "insert into item(id,name) values(#id2#,#name#)</statement>"
				+ "<statement id='mark_log'>insert into sys_log(content) values(#content#)</statement>"
				+ "<statement id='insert_note'>insert into note(text) values(#text#)</statement>"
				+ "<statement id='functions'>select CASE(#a#,'none','some') as c, ISNULL(#b#,'empty','full') as i,"
				+ " FLOWNO() as f, SYSDATE(yyyy) as y, StrToObj(#n#) as n</statement>"
				+ "<statement id='dated'>select x from (values (1, date '2020-01-01'), (2, date '2020-01-02')) t(x, d) where d = #d#</statement>"
				+ "<statement id='cached_start' cacheLoadType='start'>select x, y from (values (1,10),(2,20),(3,30),(4,40),(5,50)) t(x,y)</statement>"
				+ "<statement id='cached_run' cacheLoadType='run'>select id, name from item order by id</statement>"
				+ "</group></dbtemplate>");
		root = to.toFile();
		File lib = new File(root, "lib");
		lib.mkdirs();
		Map<String, String> entries = new HashMap<String, String>();
		// The business jar: a load list with a startup hook and an extra template file, a task, a
		// parameter, a thread pool, and a template using BIZCASE, which the jar's dbfunction.xml
		// maps onto the framework's CASE implementation.
		entries.put("load.xml", "<load><item class='" + StartupTest.JarLoad.class.getName() + "'/>"
				+ "<item class='com.mideren.framework.db.load.DBTemplateLoad'><attribute key='sql' value='sql/more.xml'/></item></load>");
		entries.put("sql/more.xml", "<dbtemplate><group><statement id='biz_more'>select 2</statement></group></dbtemplate>");
		entries.put("task.xml", "<tasks><group><task name='bizTask' class='" + ScheduledTaskTest.CountTask.class.getName()
				+ "' flag='0'><timedesc>2000/01/01 00:00</timedesc></task></group></tasks>");
		entries.put("parameters.xml", "<parameters><group><param name='bizParam' value='yes'/></group></parameters>");
		entries.put("dbtemplate.xml", "<dbtemplate><group><statement id='biz_query'>"
				+ "select BIZCASE(#a#,'none','some') as c</statement></group></dbtemplate>");
		entries.put("threadpool.xml", "<pools><pool name='biz' flag='2'/></pools>");
		entries.put("dbfunction.xml", "<functions><function name='BIZCASE' "
				+ "classImpl='com.mideren.framework.db.function.impl.CASE'/></functions>");
		jar(new File(lib, "biz.jar"), entries);
		// The map is reused, so the second jar holds only its one parameters.xml.
		entries.clear();
		entries.put("parameters.xml", "<parameters><group><param name='skipped' value='yes'/></group></parameters>");
		jar(new File(lib, "xframework-extra.jar"), entries);
		// Records each event of ERROR or worse as "logger: message" into startErrors while
		// attached.
		AppenderSkeleton errors = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					startErrors.add(event.getLoggerName() + ": " + event.getMessage());
				}
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(errors);
		// Points the framework at the copy, ending with the separator.
		FrameStartup.PROJECT_PATH = root.getPath() + File.separator;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The jars load through a child of the current loader; the old loader is put back in
		// finally even if startup fails.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {
				new File(lib, "biz.jar").toURI().toURL(), new File(lib, "xframework-extra.jar").toURI().toURL() }, context));
		try {
			new FrameStartup().online();
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}

		// The context's base path is the copy, so /config/spring3.xml resolves inside it.
		MockServletConfig config = new MockServletConfig(
				new MockServletContext("file:" + root.getPath(), new DefaultResourceLoader()), "WebDispatcher");
		config.addInitParameter("contextConfigLocation", "/config/spring3.xml");
		dispatcher = new WebDispatcher();
		dispatcher.init(config);
		// Removed before the first request, so only startup errors are kept; the create_item
		// request that follows makes the item table the tests use.
		Logger.getRootLogger().removeAppender(errors);
		get("/commonAction/update", "sqlId", "create_item");
	}

	/**
	 * GET uri with name, value pairs as parameters; returns the response body.
	 */
	public static String get(String uri, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatcher.service(request, response);
		// Decoded as UTF-8 whatever charset the response declares.
		return response.getContentAsString(StandardCharsets.UTF_8);
	}

	/**
	 * Runs DBSourceLoader on dir/config/proxool.xml, with encryptSwitch set to encrypt.
	 */
	public static void loadProxool(Path dir, String encrypt) {
		// Swapped only for the load, so other code sees the application copy again afterwards.
		String saved = FrameStartup.PROJECT_PATH;
		FrameStartup.PROJECT_PATH = dir + File.separator;
		Map<String, String> conf = new HashMap<String, String>();
		conf.put("encryptSwitch", encrypt);
		new DBSourceLoader().load(conf);
		FrameStartup.PROJECT_PATH = saved;
	}

	public static void jar(File file, Map<String, ?> entries) throws Exception {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				jar.putNextEntry(new ZipEntry(entry.getKey()));
				Object value = entry.getValue();
				// Values must be a String, written as UTF-8, or a byte[]; any other type throws
				// ClassCastException. Entries go in the map's iteration order.
				jar.write(value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value);
				jar.closeEntry();
			}
		}
	}

	public static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	public static void write(Path file, String text) throws Exception {
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}
}
