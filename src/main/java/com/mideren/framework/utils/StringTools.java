package com.mideren.framework.utils;

/**
 *字符串工具类
 */
public class StringTools {

	/**
	 * 是否为空: null or ""
	 */
	public static boolean isNull(String str) {
		return str == null || "".equals(str);
	}
}
