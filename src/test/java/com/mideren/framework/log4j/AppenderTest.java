/*
 * Exercises two log4j file appenders, each attached alone to one logger whose files go under the
 * temporary folder. write sets an appender up on first use and logs one message. read resolves a
 * path below the folder, asserts that it exists and returns its text. Expected paths use day, a
 * month folder then a day folder for today, which both appenders are expected to write under. The
 * service test puts a log4jservice.properties file in the working directory to give one service
 * its own level, and deletes it afterwards.
 */
package com.mideren.framework.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppenderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final Logger logger = Logger.getLogger("appender.test");

	/**
	 * The separator is not a pattern letter, so it passes through as a literal: six month digits,
	 * the separator, then two day digits.
	 */
	private final String day = new SimpleDateFormat("yyyyMM" + File.separator + "dd").format(new Date());

	@Test
	public void dayAppenderWritesUnderMonthAndDay() throws Exception {
		DayRollingFileAppender appender = new DayRollingFileAppender();
		write(appender, "day message");
		assertEquals("day message\n", read(day + File.separator + "common.log"));
	}

	@Test
	public void serviceAppenderWritesAFilePerServiceAtItsLevel() throws Exception {
		File levels = new File("log4jservice.properties");
		Files.write(levels.toPath(), "quiet=ERROR\n".getBytes());
		try {
			ServiceRollingFileAppender appender = new ServiceRollingFileAppender();
			ServiceThreadLocal.setServiceid("s1");
			write(appender, "to s1");
			ServiceThreadLocal.setServiceid("quiet");
			// The properties file sets quiet to ERROR, so this info message is dropped and no
			// quiet.log is created.
			write(appender, "dropped");
			// With no service id on the thread, the appender writes to common.log.
			ServiceThreadLocal.remove();
			write(appender, "to common");
			assertEquals("to s1\n", read(day + File.separator + "s1.log"));
			assertEquals("to common\n", read(day + File.separator + "common.log"));
			assertFalse(new File(dir.getRoot(), day + File.separator + "quiet.log").exists());
		} finally {
			levels.delete();
		}
	}

	@Test
	public void aServiceFileThatCantBeOpenedFailsNoLogCall() throws Exception {
		ServiceRollingFileAppender appender = new ServiceRollingFileAppender();
		appender.setLayout(new PatternLayout("%m%n"));
		// a file where the log folder should be
		appender.setFile(dir.newFile("taken").getPath());
		appender.activateOptions();
		logger.setAdditivity(false);
		logger.removeAllAppenders();
		logger.addAppender(appender);
		logger.info("nowhere");
		logger.info("nowhere again");
	}

	private void write(RollingFileAppender appender, String message) {
		// A null layout marks an appender not yet set up, so setup runs once per appender and
		// later calls only log.
		if (appender.getLayout() == null) {
			appender.setLayout(new PatternLayout("%m%n"));
			appender.setFile(dir.getRoot().getPath());
			appender.setImmediateFlush(true);
			appender.activateOptions();
			logger.setAdditivity(false);
			// Without additivity and with no other appenders, each message reaches only the
			// appender under test.
			logger.removeAllAppenders();
			logger.addAppender(appender);
		}
		logger.info(message);
	}

	private String read(String name) throws Exception {
		File file = new File(dir.getRoot(), name);
		assertTrue(file.getPath(), file.exists());
		return new String(Files.readAllBytes(file.toPath()));
	}
}
