/*
 * Hands out one shared Gson instance, created once for the class.
 */
package com.mideren.framework.utils;

import com.google.gson.Gson;

/**
 *JSON 转换工具类
 */
public class JsonTools {

	private final static Gson GSON = new Gson();

	public static Gson getGson() {
		return GSON;
	}

}
