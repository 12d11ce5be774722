package com.mideren.framework.load;

import java.util.Map;

/**
 * Components listed as "item" entries in the startup XML implement this. conf maps each attribute
 * key to its value, and the jar overload of StartLoad also adds a "jarFile" entry.
 */
public interface Load {

	/**
	 * 执行组件加载操作
	 * @param conf
	 */
	public void load(Map conf);
	
}
