/*
 * Creates an object from a class name by reflection through its no-argument constructor, returning
 * null after logging when lookup or construction fails.
 */
package com.mideren.framework.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *生成class的对象
 */
public class ClassFactory {
	private static Log log = LogFactory.getLog(ClassFactory.class);
    
	public static Object getInstance(String classImpl) {
		Object object = null;
		try {  
			object = Class.forName(classImpl).newInstance();  
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("加载class实例["+classImpl+"]发生异常", e);
			}
		}
		 
		return object;
	}
}
