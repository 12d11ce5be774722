/*
 * Checks that tasks registered with TaskManager run when their flag and time say, and that
 * TaskExecute and TaskLoad behave as expected. Every CountTask adds one to a counter in the shared
 * runs map, keyed by its name attribute. The test then waits and compares each counter with 1, 0
 * or a growing count. timeTask stores that attribute under "NAME" while CountTask reads "name", so
 * these tests rely on attribute lookup ignoring case. The scheduling test calls WebApp.start first
 * so that the task loop is running.
 */
package com.mideren.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mideren.framework.WebApp;
import com.mideren.framework.task.exception.TaskException;
import com.mideren.framework.task.impl.TaskExecute;
import com.mideren.framework.task.impl.TaskManager;
import com.mideren.framework.task.impl.TimeTask;
import com.mideren.framework.task.load.TaskLoad;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom2.input.SAXBuilder;
import org.junit.Test;

/**
 * Tasks of every flag run by the TaskLoop that TaskLoad started with the application.
 */
public class ScheduledTaskTest {

	/**
	 * Counters are written from the threads that run the tasks while the test thread reads them,
	 * so both the map and its values are concurrent types.
	 */
	static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<String, AtomicInteger>();

	public static class CountTask extends AbstractTask {
		public void run() throws TaskException {
			// computeIfAbsent creates the counter on a task's first run; count() reports 0 for a
			// task that has never run.
			runs.computeIfAbsent(getAttribute("name"), k -> new AtomicInteger()).incrementAndGet();
		}
	}

	@Test
	public void eachFlagFiresAtItsTimeAndIntervalTasksStopAndStart() throws Exception {
		WebApp.start();
		// TaskLoop scans from ten seconds after the start: keep the tasks' minute for that long
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// Near the end of a minute the test waits until two seconds into the next one. For
		// example, at second 50 it sleeps (62-50)*1000 = 12000 ms.
		if (second > 40) {
			Thread.sleep((62 - second) * 1000L);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Calendar time = Calendar.getInstance();
		String now = format.format(time.getTime());
		time.add(Calendar.MINUTE, -1);
		String minuteAgo = format.format(time.getTime());
		time.add(Calendar.MINUTE, 1);
		time.add(Calendar.DAY_OF_MONTH, -1);
		String dayAgo = format.format(time.getTime());
		// Chars 11 to 13 of "yyyy/MM/dd HH:mm" are the hour, so the hourly task gets a different
		// hour but the same minute. When the current hour is "05" it takes "06".
		String otherHour = now.substring(11, 13).equals("05") ? "06" : "05";

		// Each row is name, flag and time. Fields the flag should ignore are set to 2000/01/01;
		// yearly, for example, keeps "/MM/dd HH:mm" from now through substring(4). The once task
		// (flag 7) has a past time but is still expected to run exactly once.
		String[][] fire = { { "now", "0", now }, { "yearly", "1", "2000" + now.substring(4) },
				{ "monthly", "2", "2000/01" + now.substring(7) }, { "daily", "3", "2000/01/01" + now.substring(10) },
				{ "weekly", "4", now }, { "hourly", "5", "2000/01/01 " + otherHour + now.substring(13) },
				{ "once", "7", "2000/01/01 00:00" } };
		// These rows must never run: flag 0 set a minute ago, flag 4 on yesterday's weekday at the
		// same time, and flag 3 set one minute earlier.
		String[][] silent = { { "past", "0", minuteAgo }, { "notToday", "4", dayAgo }, { "dailyLater", "3", minuteAgo } };
		for (String[][] tasks : new String[][][] { fire, silent }) {
			for (String[] task : tasks) {
				TaskManager.addTask(task[0], timeTask(task[0], task[1], task[2]));
			}
		}
		TaskManager.addTask("every", timeTask("every", "6", "100"));

		// Polls for up to 150 × 100 ms = 15 s until the seven firing tasks and "every" have
		// counters. The extra 1.5 s sleep afterwards gives a duplicate run time to show up before
		// the exact checks.
		for (int i = 0; i < 150 && runs.size() < fire.length + 1; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		for (String[] task : fire) {
			assertEquals(task[0], 1, count(task[0]));
		}
		for (String[] task : silent) {
			assertEquals(task[0], 0, count(task[0]));
		}

		// The 300 ms pause lets a run that was already in progress finish before the count is
		// frozen. The count must then stay the same for 1.5 s after stopTask, and grow again after
		// startTask.
		TaskManager.stopTask("every");
		Thread.sleep(300);
		int stopped = count("every");
		assertTrue(stopped > 1);
		Thread.sleep(1500);
		assertEquals(stopped, count("every"));
		TaskManager.startTask("every");
		Thread.sleep(2500);
		assertTrue(count("every") > stopped);
		// Stopped again so the interval task does not keep counting into the other tests.
		TaskManager.stopTask("every");
	}

	@Test
	public void anIntervalTaskThatFailsRunsAgain() throws Exception {
		final AtomicInteger ticks = new AtomicInteger();
		// The task throws on every tick, yet more than one tick within 500 ms at a 50 ms interval
		// is expected. This shows that an exception does not end the repetition.
		Timer timer = TaskExecute.startTask("failing", new AbstractTask() {
			public void run() throws TaskException {
				ticks.incrementAndGet();
				throw new IllegalStateException("tick");
			}
		}, 50);
		Thread.sleep(500);
		timer.cancel();
		assertTrue(ticks.get() > 1);
	}

	@Test
	public void taskXmlAttributesAndAWrongClass() throws Exception {
		// Tasks are registered as tableSpace plus name, so task a becomes "xa". Its timeslice
		// becomes the time, and the attribute key "Colour" is read back as "colour". Task b names
		// a class that does not exist. The test expects c, listed after b, to be missing as well.
		TaskLoad.load(new SAXBuilder().build(new StringReader("<tasks><group tableSpace='x'>"
				+ "<task name='a' class='" + CountTask.class.getName() + "' flag='6'><timeslice>5</timeslice>"
				+ "<attribute key='Colour' value='red'/></task>"
				+ "<task name='b' class='no.such.Task' flag='6'/>"
				+ "<task name='c' class='" + CountTask.class.getName() + "' flag='6'/></group></tasks>")));
		TimeTask task = TaskManager.getTask("xa");
		assertEquals("5", task.getTime());
		assertEquals("red", task.getTask().getAttribute("colour"));
		assertNull(TaskManager.getTask("xb"));
		assertNull(TaskManager.getTask("xc"));
		// Removed so that the repeating task does not stay registered for the other tests.
		TaskManager.removeTask("xa");
	}

	private static int count(String name) {
		AtomicInteger count = runs.get(name);
		return count == null ? 0 : count.get();
	}

	/**
	 * The flag arrives as text and is parsed with Integer.parseInt, so a non-numeric flag would
	 * throw NumberFormatException here.
	 */
	private static TimeTask timeTask(String name, String flag, String time) {
		CountTask task = new CountTask();
		Map<String, String> attributes = new ConcurrentHashMap<String, String>();
		attributes.put("NAME", name);
		task.setAttribute(attributes);
		return new TimeTask(name, task, time, Integer.parseInt(flag));
	}
}
