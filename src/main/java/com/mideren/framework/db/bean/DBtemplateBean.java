/*
 * Holds one SQL template definition: its source SQL, a second SQL string, a map from each
 * parameter key to the list of its value positions, the FunctionBeans to apply, and caching
 * settings.
 */
package com.mideren.framework.db.bean;

import java.util.List;
import java.util.Map;

public class DBtemplateBean {
	private String sourceSql;
	private String replaceSql;
	// k:keyname,v:valuepos
	private Map<String, List<Integer>> paraContain;

	private List<FunctionBean> functionList;

	private String cacheLoadType;
	private boolean cache = false;

	public String getSourceSql() {
		return sourceSql;
	}

	public void setSourceSql(String sourceSql) {
		this.sourceSql = sourceSql;
	}

	public String getReplaceSql() {
		return replaceSql;
	}

	public void setReplaceSql(String replaceSql) {
		this.replaceSql = replaceSql;
	}

	public Map<String, List<Integer>> getParaContain() {
		return paraContain;
	}

	public void setParaContain(Map<String, List<Integer>> paraContain) {
		this.paraContain = paraContain;
	}

	public List<FunctionBean> getFunctionList() {
		return functionList;
	}

	public void setFunctionList(List<FunctionBean> functionList) {
		this.functionList = functionList;
	}

	public String getCacheLoadType() {
		return cacheLoadType;
	}

	/**
	 * Setting a non-null load type also turns caching on, and null turns it off, so the cache flag
	 * tracks this value. A later setCache call can still override the flag on its own.
	 */
	public void setCacheLoadType(String cacheLoadType) {
		if(null == cacheLoadType){
			this.cacheLoadType = null;
			this.setCache(false);
			return;
		}
		this.setCache(true);
		this.cacheLoadType = cacheLoadType;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}
}
