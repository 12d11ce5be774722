/*
 * Supplies the shared IDBCache: on first use it creates the class named by the dbCacheClassImpl
 * system parameter and then returns that same instance on every later call.
 */
package com.mideren.framework.db.cache;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class DBCacheFactory {
	private static IDBCache cache;

	public static IDBCache getCacheComponent() {
		if (null == cache) {
			String classImpl = SystemParameter.getInstance().getParameter("dbCacheClassImpl");
			cache = (IDBCache)ClassFactory.getInstance(classImpl);
			
		}
		return cache;
	}
}
