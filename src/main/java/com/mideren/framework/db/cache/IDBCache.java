/*
 * Defines a result cache keyed by table space and SQL id, with whole and paged reads. It also
 * names two string constants for load types, start and run.
 */
package com.mideren.framework.db.cache;

import com.mideren.framework.db.DBResult;

public interface IDBCache {
	public static String CacheDataLoadType_Start = "start";
	public static String CacheDataLoadType_Run = "run";

	public DBResult getValue(final String tableSpace, final String sqlId);
	/**
	 * In DBCacheImpl, iPageNo counts from 1, and iPageLen is the number of rows on a page.
	 */
	public DBResult getValue(final String tableSpace, final String sqlId, int iPageNo, int iPageLen);
	public void putValue(final String tableSpace, final String sqlId, final DBResult value);
}
