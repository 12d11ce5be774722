package com.mideren.framework.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mideren.framework.WebApp;
import com.mideren.framework.common.service.CommonService;
import com.mideren.framework.db.function.load.DBFunctionManager;
import com.mideren.framework.db.template.DBtemplate;
import com.mideren.framework.load.Load;
import com.mideren.framework.load.StartLoad;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.spring.SpringLoad;
import com.mideren.framework.task.ScheduledTaskTest;
import com.mideren.framework.task.impl.TaskManager;
import com.mideren.framework.threadpool.ThreadPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.jdom2.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone start with SpringLoad, business jars in the lib folder and encrypted plugins.
 */
public class StartupTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void springLoadBuildsTheContextOfTheStandaloneStart() throws Exception {
		WebApp.start();
		StartLoad.load(new SAXBuilder().build(new StringReader(
				"<load><item class='com.mideren.framework.spring.SpringLoad'/></load>")));
		assertTrue(SpringLoad.getBeanFactory().getBean("commonService") instanceof CommonService);
	}

	@Test
	public void businessJarConfigurationIsLoaded() throws Exception {
		WebApp.start();
		File lib = new File(dir.getRoot(), "xframework-2.0/WEB-INF/lib");
		lib.mkdirs();
		Map<String, String> entries = new HashMap<String, String>();
		entries.put("load.xml", "<load><item class='com.mideren.framework.db.load.DBTemplateLoad'>"
				+ "<attribute key='sql' value='sql/more.xml'/></item></load>");
		entries.put("sql/more.xml", "<dbtemplate><group><statement id='biz_more'>select 2</statement></group></dbtemplate>");
		entries.put("task.xml", "<tasks><group><task name='bizTask' class='" + ScheduledTaskTest.CountTask.class.getName()
				+ "' flag='6'><timeslice>600000</timeslice><attribute key='name' value='bizTask'/></task></group></tasks>");
		entries.put("parameters.xml", "<parameters><group><param name='bizParam' value='yes'/></group></parameters>");
		entries.put("dbtemplate.xml", "<dbtemplate><group><statement id='biz_query'>select 1</statement></group></dbtemplate>");
		entries.put("threadpool.xml", "<pools><pool name='biz' flag='2'/></pools>");
		entries.put("dbfunction.xml", "<functions><function name='BIZCASE' "
				+ "classImpl='com.mideren.framework.db.function.impl.CASE'/></functions>");
		jar(new File(lib, "biz.jar"), entries);
		entries.clear();
		entries.put("parameters.xml", "<parameters><group><param name='skipped' value='yes'/></group></parameters>");
		jar(new File(lib, "xframework-extra.jar"), entries);

		ComponentLoad.Loader(lib.getPath());
		assertNotNull(DBtemplate.getSourceSqlStr("default", "biz_more"));
		assertNotNull(TaskManager.getTask("defaultbizTask"));
		assertEquals("yes", SystemParameter.getInstance().getParameter("bizParam"));
		assertNotNull(DBtemplate.getSourceSqlStr("default", "biz_query"));
		assertNotNull(ThreadPoolFactory.getExecutor("biz"));
		assertNotNull(DBFunctionManager.getFunction("BIZCASE"));
		assertNull(SystemParameter.getInstance().getParameter("skipped"));
		TaskManager.stopTask("defaultbizTask");
	}

	@Test
	public void encryptedPluginIsDecryptedAndLoaded() throws Exception {
		File source = dir.newFile("PluginLoad.java");
		Files.write(source.toPath(), ("package demo; public class PluginLoad implements com.mideren.framework.load.Load {"
				+ " public void load(java.util.Map map) { System.setProperty(\"plugin.who\", (String) map.get(\"who\")); } }")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getRoot().getPath(), "-cp",
				new File(System.getProperty("basedir"), "target/classes").getPath(), source.getPath()));
		// BootStrap.main encrypts c:/DataSave.jar, relative to the working directory here
		File plain = new File("c:/DataSave.jar");
		plain.getParentFile().mkdirs();
		new File("c:/DataSave.jar.ttt").delete();
		Map<String, byte[]> classes = new HashMap<String, byte[]>();
		classes.put("demo/PluginLoad.class", Files.readAllBytes(new File(dir.getRoot(), "demo/PluginLoad.class").toPath()));
		jar(plain, classes);
		BootStrap.main(new String[0]);
		File project = dir.newFolder("project");
		new File(project, "WEB-INF/plugins").mkdirs();
		Files.copy(new File("c:/DataSave.jar.ttt").toPath(), new File(project, "WEB-INF/plugins/demo.jar").toPath());
		new File(System.getenv("CATALINA_HOME"), "temp").mkdirs();

		String saved = FrameStartup.PROJECT_PATH;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		URLClassLoader webApp = new URLClassLoader(new URL[0], context);
		FrameStartup.PROJECT_PATH = project.getPath() + File.separator;
		Thread.currentThread().setContextClassLoader(webApp);
		try {
			BootStrap.webAppLoader();
			BootStrap.appLoader();
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			FrameStartup.PROJECT_PATH = saved;
		}
		Map<String, String> conf = new HashMap<String, String>();
		conf.put("who", "web app loader");
		((Load) webApp.loadClass("demo.PluginLoad").getDeclaredConstructor().newInstance()).load(conf);
		assertEquals("web app loader", System.getProperty("plugin.who"));
		assertNotNull(BootStrap.extAppLoader.loadClass("demo.PluginLoad"));
	}

	private static void jar(File file, Map<String, ?> entries) throws Exception {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				jar.putNextEntry(new ZipEntry(entry.getKey()));
				Object value = entry.getValue();
				jar.write(value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value);
				jar.closeEntry();
			}
		}
	}
}
