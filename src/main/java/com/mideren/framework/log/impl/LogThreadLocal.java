package com.mideren.framework.log.impl;

/**
 * The log entry of the request that this thread serves, set by LogTools.beginLog.
 */
public class LogThreadLocal {

	private static final ThreadLocal<Object> local = new ThreadLocal<Object>();

	public static Object get() {
		return local.get();
	}

	public static void set(Object entry) {
		local.set(entry);
	}

	public static void remove() {
		local.remove();
	}
}
