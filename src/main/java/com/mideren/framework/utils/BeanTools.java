package com.mideren.framework.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *Bean转换工具类
 */
public class BeanTools {
	private static Log log = LogFactory.getLog(BeanTools.class);

	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return JsonTools.getGson().fromJson(json, clazz);
	}

	/**
	 * Maps each name to what the bean's getter "get"+name returns; a name without a getter is
	 * logged and left out.
	 */
	public static Map beanToMap(Object bean, String[] names) {
		Map map = new HashMap();
		for (int i = 0; i < names.length; i++) {
			try {
				map.put(names[i], bean.getClass().getMethod("get" + names[i]).invoke(bean));
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("读取bean属性[" + names[i] + "]发生异常", e);
				}
			}
		}
		return map;
	}
}
