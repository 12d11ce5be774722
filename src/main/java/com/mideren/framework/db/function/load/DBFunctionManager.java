/*
 * Holds a static registry that maps a function key to an IFunction instance. addFunction builds
 * each instance from the configured class name through ClassFactory, and DBFunctionLoad calls it
 * for every configured function. Lookups and additions share one HashMap.
 */
package com.mideren.framework.db.function.load;

import com.mideren.framework.db.function.IFunction;
import com.mideren.framework.utils.ClassFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 函数管理类
 * @ClassName com.mideren.framework.db.function.load.DBFunctionManager
 */
public class DBFunctionManager {

	private static Log log= LogFactory.getLog(DBFunctionManager.class);	
	/**
	 * Map<key,函数数据对象>
	 */
	private static Map<String, IFunction> contain = new HashMap();
	
	/**
	 * 获取加载的函数对象
	 * @param functionName 函数名称
	 * @return 函数模板数据的对象
	 */
	public static IFunction getFunction(String functionName) {
		return contain.get(functionName);
	}

	/**
	 * 获取加载的函数集合
	 * @return 函数模板数据的对象集合
	 */
	public static Map<String, IFunction> getFunctionList() {
		// The live map is returned, so changes made through it change what getFunction finds.
		return contain;
	}

	/**
	 * 加载函数，提供函数加载初始化方法，用于将非框架的函数进行加载。
	 * @param functionName 函数名称
	 * @param classImpl    函数实现类
	 */
	public static void addFunction(String functionName,String classImpl) {
		
		if(log.isDebugEnabled()){
			log.debug("加载函数functionName=["+functionName+"]classImpl=["+classImpl+"]");
		}
		
		IFunction function = (IFunction)ClassFactory.getInstance(classImpl);
		// A repeated key replaces the earlier instance.
		contain.put(functionName,function);
	}	
	

	



	
	
}
