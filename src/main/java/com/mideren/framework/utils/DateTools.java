/*
 * Formats the current time in the JVM's default time zone as text, in two patterns.
 */
package com.mideren.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *日期工具类
 */
public class DateTools {

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		// A new formatter per call, since SimpleDateFormat isn't thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 当前时间, yyyyMMddHHmmss
	 */
	public static String getCurrentLongDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
