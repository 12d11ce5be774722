/*
 * Keeps string parameters in one static map, keyed by table space joined to the key and
 * upper-cased, so ("default", "timeout") is stored as DEFAULTTIMEOUT and lookups ignore case.
 */
package com.mideren.framework.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParameter {

	private static SystemParameter inst = null;

	private static Map<String, String> paramContain = new HashMap<String, String>();

	public String getParameter(String key) {
		// This is the space the loader uses for groups that have none.
		return getParameter("default", key);
	}

	public String getParameter(String tableSpace, String key) {
		return paramContain.get((tableSpace + key).toUpperCase());
	}

	public void setParameter(String tableSpace, String key, String value) {
		paramContain.put((tableSpace + key).toUpperCase(), value);
	}
	
	public static SystemParameter getInstance(){
		if(null == inst){
			inst = new SystemParameter();
		}
		return inst;
	}
}
