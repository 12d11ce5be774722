/*
 * Writes pool and parameter XML into a temporary folder and loads it through ThreadPoolLoad and
 * SystemParameterLoad. Both loaders take the file path from a map under the key "file_path". The
 * test then checks the executor kind created for each pool flag and how parameters are looked up
 * by group.
 */
package com.mideren.framework.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.parameter.SystemParameterLoad;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadPoolAndParameterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void poolsOfEachFlagFromXml() throws Exception {
		// Flags 0 to 3 are each expected to yield an executor. Flag 3 should give a scheduled one,
		// and the pool with flag 9 should not be created at all.
		File xml = write("pools.xml", "<pools><pool name='t0' flag='0'/><pool name='t1' max-size='2' flag='1'/>"
				+ "<pool name='t2' flag='2'/><pool name='t3' max-size='1' flag='3'/><pool name='bad' flag='9'/></pools>");
		new ThreadPoolLoad().load(filePath(xml));

		assertTrue(ThreadPoolFactory.getExecutor("t3") instanceof ScheduledExecutorService);
		assertNull(ThreadPoolFactory.getExecutor("bad"));
		// The size is sampled before any work is submitted, so only threads started by this test
		// count towards the +3.
		int before = ThreadPoolFactory.getPoolSize();
		// One count per pool. Waiting up to 5 s proves that each of the four executors actually
		// ran its task.
		final CountDownLatch latch = new CountDownLatch(4);
		for (String name : new String[] { "t0", "t1", "t2", "t3" }) {
			ThreadPoolFactory.getExecutor(name).execute(new Runnable() {
				public void run() {
					latch.countDown();
				}
			});
		}
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		// one thread each in t1, t2 and t3; the single-thread pool is not counted (other pools may grow meanwhile)
		assertTrue(ThreadPoolFactory.getPoolSize() >= before + 3);
		assertFalse(ThreadPoolFactory.getExecutor("t0") instanceof ThreadPoolExecutor);
	}

	@Test
	public void parametersByGroup() throws Exception {
		// The group without tableSpace answers the one-argument getParameter. The "other" group is
		// reached by passing its name.
		File xml = write("parameters.xml", "<parameters><group><param name='colour' value='red'/></group>"
				+ "<group tableSpace='other'><param name='colour' value='blue'/></group></parameters>");
		new SystemParameterLoad().load(filePath(xml));
		// "Colour" finds the parameter stored as "colour", so lookup is expected to ignore case.
		assertEquals("red", SystemParameter.getInstance().getParameter("Colour"));
		assertEquals("blue", SystemParameter.getInstance().getParameter("other", "colour"));
		// An unknown name gives null rather than an exception.
		assertNull(SystemParameter.getInstance().getParameter("nothing"));
	}

	private File write(String name, String text) throws Exception {
		File file = new File(dir.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static Map<String, String> filePath(File file) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("file_path", file.getPath());
		return map;
	}
}
