/*
 * Stores query results in memory under the key tableSpace.sqlId, and can serve them whole or cut
 * into a page. The page is copied into a new DBResult that keeps the full column names and total
 * row count.
 */
package com.mideren.framework.db.cache.impl;

import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.cache.IDBCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DBCacheImpl implements IDBCache {

	/**
	 * The key joins the two parts with a dot, so any pair whose joined text matches shares one
	 * entry.
	 */
	private Map<String, DBResult> contain = new HashMap<String, DBResult>();
	private static final String split = ".";
	
	@Override
	public DBResult getValue(String tableSpace, String sqlId) {
		return this.contain.get(new StringBuilder(tableSpace).append(split).append(sqlId).toString());
	}
	
	@Override
	public DBResult getValue(String tableSpace, String sqlId, int iPageNo, int iPageLen) {
		DBResult result = this.getValue(tableSpace, sqlId);
		if (null == result) {
			return null;
		}
		// Example with 3 columns and 25 rows in total, using pages of 10: page 2 gives begin 10
		// and end 20, which is cells 30 to 59. Page 3 cuts end to 25, giving 5 rows. Page 4 has
		// begin 30, which is past end 25.
		int begin = (iPageNo-1)*iPageLen;
		int end = iPageNo*iPageLen;
		int iCols = result.getColName().length;
		if(result.getTotal() < end){
			end = result.getTotal();
		}
		// a page past the last row is empty
		if(begin > end){
			begin = end;
		}
		
		int iRows = end-begin;
		
		Vector<Object> vData = new Vector<Object>();
		// the cells are flat, row by row: rows begin to end are cells begin*cols to end*cols
		for (int i = begin * iCols; i < end * iCols; i++) {
			vData.add(result.getCData().get(i));
		}
		DBResult retResult = new DBResult(vData, iRows, iCols);
		retResult.setColName(result.getColName());
		retResult.setTotal(result.getTotal());
		return retResult;
	}

	public void putValue(final String tableSpace, final String sqlId, final DBResult value) {
		String key = new StringBuilder(tableSpace).append(split).append(sqlId).toString();
		// The first value stored under a key stays, and later puts for that key are ignored.
		if(!this.contain.containsKey(key)){
			this.contain.put(key, value);
		}
	}

}
