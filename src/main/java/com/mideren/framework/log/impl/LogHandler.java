/*
 * Pool task that hands one drained batch to DBInsert and logs any failure.
 */
package com.mideren.framework.log.impl;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogHandler implements Runnable {

	private static Log log = LogFactory.getLog(LogHandler.class);
	
	private List<Map> list = null;

	public LogHandler(List<Map> logList)
	{
		this.list = logList;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try{
			DBInsert.logger(this.list);
		}catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("记录日志发生异常",e);
			}
		}
		// The list is cleared whether or not the insert worked, so a failed batch is dropped, not
		// retried.
		this.list.clear();
		this.list=null;
	}

}
