/*
 * Keeps named executor services in one static map shared by all callers. addExecutor builds a pool
 * from a type flag and size text and stores it under its name, getExecutor looks it up, and
 * getPoolSize adds up current thread counts. ThreadPoolLoad fills the map from its configuration.
 */
package com.mideren.framework.threadpool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *线程池工厂实例
 */
public class ThreadPoolFactory {
	private static Log log = LogFactory.getLog(ThreadPoolFactory.class);
	/**
	 * Maps pool name to ExecutorService; adding a pool under an existing name replaces the earlier
	 * entry.
	 */
	private static Map contain = new HashMap(11);
	
	public static ExecutorService getExecutor(String name) {
		// Returns null for a name never added, or for one whose flag was rejected.
		return (ExecutorService)contain.get(name);
	}

	/*增加一个线程池*/
	public static void addExecutor(String name, String size,String flag) {
		if(log.isDebugEnabled()){
			log.debug("加载线程池["+name+"]线程池类型["+flag+"]线程池大小为["+size+"]");
		}
		// Flag "0" is a single thread, "1" a fixed pool, "2" a cached pool and "3" a scheduled
		// pool. Size is read only for "1" and "3": "5" becomes 5, and non-numeric text throws
		// NumberFormatException.
		if("0".equals(flag)){
			contain.put(name, Executors.newSingleThreadExecutor());
		}else if("1".equals(flag)){
			int poolSize = Integer.parseInt(size);
			contain.put(name, Executors.newFixedThreadPool(poolSize));
		}else if("2".equals(flag)){
			contain.put(name, Executors.newCachedThreadPool());
		}else if("3".equals(flag)){
			int poolSize = Integer.parseInt(size);
			contain.put(name, Executors.newScheduledThreadPool(poolSize));
		}else{
			if(log.isErrorEnabled()){
				log.error("线程池类型配["+flag+"]置错误");
			}
		}

	}

	/**
	 * 返回所有线程池中的线程数
	 * @return
	 */
	public static int getPoolSize(){
		Set set = contain.keySet();
		Iterator it = set.iterator();
		String name = null;
		int poolSize = 0;
		while(it.hasNext()){
			name = (String) it.next();
			Object executor = contain.get(name);
			//单线程池不是ThreadPoolExecutor，无法取得线程数
			if(executor instanceof ThreadPoolExecutor){
				poolSize = poolSize + ((ThreadPoolExecutor)executor).getPoolSize();
			}
		}
		return poolSize;
	}
}
