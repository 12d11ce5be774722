/*
 * Starts the framework in ways other than a servlet request: SpringLoad building its own context,
 * business jars found in a lib folder, FrameStartup.init reading the project folder from the
 * servlet context, and BootStrap encrypting a plugin jar and loading it. Tests change shared
 * state, namely the Spring application context, FrameStartup.PROJECT_PATH and the thread's context
 * class loader, and restore it in finally so later tests see what they expect. jarLoads records
 * what JarLoad receives; JarLoad is expected to run from a business jar's load configuration.
 */
package com.mideren.framework.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.mideren.framework.WebApp;
import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.common.service.CommonService;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.template.DBtemplate;
import com.mideren.framework.load.Load;
import com.mideren.framework.load.StartLoad;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.spring.SpringBeanFactory;
import com.mideren.framework.spring.SpringLoad;
import com.mideren.framework.task.impl.TaskManager;
import com.mideren.framework.threadpool.ThreadPoolFactory;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.jdom2.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The standalone start with SpringLoad, business jars in the lib folder and encrypted plugins.
 */
public class StartupTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void springLoadBuildsTheContextOfTheStandaloneStart() throws Exception {
		WebApp.start();
		// no WebDispatcher in a standalone start
		SpringBeanFactory.setApplicationContext(null);
		try {
			// A load document with the SpringLoad item alone, parsed from a string.
			StartLoad.load(new SAXBuilder().build(new StringReader(
					"<load><item class='com.mideren.framework.spring.SpringLoad'/></load>")));
			CommonBean bean = new CommonBean();
			bean.setSqlId("health_detect");
			// The health_detect query answers status 1 through the commonService bean from
			// SpringLoad's factory.
			assertEquals(JsonParser.parseString("{\"status\":1,\"success\":\"true\"}"), JsonParser.parseString(
					((CommonService) SpringLoad.getBeanFactory().getBean("commonService")).view(bean, new DBParameter()).toJson()));
		} finally {
			SpringBeanFactory.setApplicationContext(WebApp.dispatcher.getWebApplicationContext());
		}
	}

	/** the jars that the business jar's load item was run with */
	public static List<Object> jarLoads = new ArrayList<Object>();

	public static class JarLoad implements Load {
		/**
		 * The map's jarFile entry is the jar the load item was configured in.
		 */
		public void load(Map map) {
			jarLoads.add(map.get("jarFile"));
		}
	}

	@Test
	public void businessJarConfigurationIsLoadedOnceWithItsJar() throws Exception {
		WebApp.start();
		// One entry: the jar's load item ran once with its own JarFile.
		assertEquals(1, jarLoads.size());
		assertTrue(jarLoads.get(0) instanceof JarFile);
		assertNotNull(DBtemplate.getSourceSqlStr("default", "biz_more"));
		assertNotNull(TaskManager.getTask("defaultbizTask"));
		assertEquals("yes", SystemParameter.getInstance().getParameter("bizParam"));
		assertNull(SystemParameter.getInstance().getParameter("skipped"));
		assertNotNull(ThreadPoolFactory.getExecutor("biz"));
		// the jar's template uses the jar's own function
		assertEquals("{\"c\":\"none\",\"success\":\"true\"}", WebApp.get("/commonAction/view", "sqlId", "biz_query"));
		// the jar is closed once it is read
		try {
			((JarFile) jarLoads.get(0)).entries();
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void aJarThatCantBeReadIsNamedAndTheNextIsRead() throws Exception {
		WebApp.start();
		File lib = dir.newFolder("lib");
		// A file with a jar name that is not a zip archive.
		Files.write(new File(lib, "broken.jar").toPath(), "no jar".getBytes());
		Map<String, String> entries = new HashMap<String, String>();
		entries.put("parameters.xml", "<parameters><group><param name='besideBroken' value='yes'/></group></parameters>");
		WebApp.jar(new File(lib, "good.jar"), entries);
		StringWriter errors = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), errors);
		// Captures ComponentLoad's log output to check that the broken jar is named; finally
		// removes the appender so it doesn't outlive the test.
		Logger.getLogger(ComponentLoad.class).addAppender(appender);
		try {
			// Reads the folder's jars; broken.jar is logged, and good.jar's parameters.xml is
			// still loaded afterwards.
			ComponentLoad.Loader(lib.getPath());
		} finally {
			Logger.getLogger(ComponentLoad.class).removeAppender(appender);
		}
		assertEquals("yes", SystemParameter.getInstance().getParameter("besideBroken"));
		assertTrue(errors.toString(), errors.toString().contains("broken.jar"));
	}

	@Test
	public void initFindsTheProjectWhateverFileLoadPathNames() throws Exception {
		File project = dir.newFolder("web");
		// The mock context's base is the project folder as a file: URL, so real paths resolve
		// below that folder.
		MockServletConfig config = new MockServletConfig(new MockServletContext("file:" + project.getPath(),
				new DefaultResourceLoader()));
		config.addInitParameter("load_path", "/config/project-load.xml");
		String saved = FrameStartup.PROJECT_PATH;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// a loader without the framework's load.xml, so that no load item runs again
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			new FrameStartup().init(config);
			// PROJECT_PATH is the context's folder with a trailing separator, whatever load_path
			// names.
			assertEquals(project.getPath() + File.separator, FrameStartup.PROJECT_PATH);
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			FrameStartup.PROJECT_PATH = saved;
		}
	}

	@Test
	public void encryptedPluginIsDecryptedAndLoaded() throws Exception {
		File source = dir.newFile("PluginLoad.java");
		Files.write(source.toPath(), ("package demo; public class PluginLoad implements com.mideren.framework.load.Load {"
				+ " public void load(java.util.Map map) { System.setProperty(\"plugin.who\", (String) map.get(\"who\")); } }")
				.getBytes(StandardCharsets.UTF_8));
		// Compiles the plugin against target/classes, where Load is found; a result of 0 means it
		// compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getRoot().getPath(), "-cp",
				new File(System.getProperty("basedir"), "target/classes").getPath(), source.getPath()));
		// BootStrap.main encrypts c:/DataSave.jar, relative to the working directory here
		File plain = new File("c:/DataSave.jar");
		// Creates the folder that the path c:/DataSave.jar names, relative to the working
		// directory.
		plain.getParentFile().mkdirs();
		// Deleting the old output means the .ttt file copied below can only come from this run's
		// BootStrap.main.
		new File("c:/DataSave.jar.ttt").delete();
		Map<String, byte[]> classes = new HashMap<String, byte[]>();
		// The entry name follows the demo package, so loaders find the class as demo.PluginLoad.
		classes.put("demo/PluginLoad.class", Files.readAllBytes(new File(dir.getRoot(), "demo/PluginLoad.class").toPath()));
		WebApp.jar(plain, classes);
		BootStrap.main(new String[0]);
		File project = dir.newFolder("project");
		new File(project, "WEB-INF/plugins").mkdirs();
		Files.copy(new File("c:/DataSave.jar.ttt").toPath(), new File(project, "WEB-INF/plugins/demo.jar").toPath());
		// The temp folder under CATALINA_HOME is created before the loaders run.
		new File(System.getenv("CATALINA_HOME"), "temp").mkdirs();

		String saved = FrameStartup.PROJECT_PATH;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// A child of the current loader, set as the thread's context loader, so webAppLoader can
		// add the plugin to it.
		URLClassLoader webApp = new URLClassLoader(new URL[0], context);
		FrameStartup.PROJECT_PATH = project.getPath() + File.separator;
		Thread.currentThread().setContextClassLoader(webApp);
		try {
			// webAppLoader puts the decrypted plugin into the context loader, and appLoader puts
			// it into extAppLoader; both are checked below.
			BootStrap.webAppLoader();
			BootStrap.appLoader();
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			FrameStartup.PROJECT_PATH = saved;
		}
		Map<String, String> conf = new HashMap<String, String>();
		conf.put("who", "web app loader");
		((Load) webApp.loadClass("demo.PluginLoad").getDeclaredConstructor().newInstance()).load(conf);
		// The plugin's load copied who into a system property, so the decrypted class ran.
		assertEquals("web app loader", System.getProperty("plugin.who"));
		assertNotNull(BootStrap.extAppLoader.loadClass("demo.PluginLoad"));
	}
}
