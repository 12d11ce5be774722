/*
 * Buffers log maps in memory and writes them in batches. Both logger methods append under the
 * task's lock. A background thread started by the constructor calls poll at least every two
 * seconds, and sooner once the buffer passes 100 entries. poll moves the buffered entries into a
 * new list and submits it to the "systemlog" executor as a LogHandler.
 */
package com.mideren.framework.log.impl;

import com.mideren.framework.log.ILogger;
import com.mideren.framework.log.bean.LogBean;
import com.mideren.framework.log.constant.Constant;
import com.mideren.framework.threadpool.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerImpl implements ILogger {

	private static Log log = LogFactory.getLog(LoggerImpl.class);
	/**
	 * Shared by callers and the poll thread, and guarded by task.synLock.
	 */
	private List<Map> contain = new ArrayList<Map>();
	private CycleTask task = new CycleTask();
	
	public LoggerImpl(){
		task.logger = this;
		(new Thread(task)).start();
	}
	
	/* (非 Javadoc)
	 * @see com.mideren.framework.log.ILogger#logger(java.util.Map)
	 */
	public void logger(Map map) {
		synchronized(task.synLock){
			contain.add(map);
			// The 101st entry is the first to wake the task early; further adds keep notifying
			// until it drains.
			if(contain.size()>100){
				task.synLock.notify();
			}
		}
	}

	/* (非 Javadoc)
	 * @see com.mideren.framework.log.ILogger#logger(com.mideren.framework.log.bean.LogBean)
	 */
	public void logger(LogBean bean) {
		Map map = new HashMap();
		// Null or empty fields are left out of the map; result is always put, as is SQL_ID.
		if(null!=bean.getAppId() && !"".equals(bean.getAppId()))
		{
			map.put("app_id", bean.getAppId());
		}
		if(null!=bean.getIp() && !"".equals(bean.getIp()))
		{
			map.put("ip", bean.getIp());
		}
		if(null!=bean.getUserId() && !"".equals(bean.getUserId()))
		{
			map.put("user_id", bean.getUserId());
		}
		if(null!=bean.getOrganizationId() && !"".equals(bean.getOrganizationId()))
		{
			map.put("organization_id", bean.getOrganizationId());
		}
		if(null!=bean.getServiceName() && !"".equals(bean.getServiceName()))
		{
			map.put("service", bean.getServiceName());
		}
		if(null!=bean.getBeginTime() && !"".equals(bean.getBeginTime()))
		{
			map.put("begin_time", bean.getBeginTime());
		}
		if(null!=bean.getEndTime() && !"".equals(bean.getEndTime()))
		{
			map.put("end_time", bean.getEndTime());
		}
		if(null!=bean.getFlowNo() && !"".equals(bean.getFlowNo()))
		{
			map.put("flow_no", bean.getFlowNo());
		}
		if(null!=bean.getContent() && !"".equals(bean.getContent()))
		{
			map.put("content", bean.getContent());
		}
		map.put("result", bean.isResult());
		
		map.put(Constant.SQL_ID, "insert_log");
		
		synchronized(task.synLock){
			contain.add(map);
			if(contain.size()>100){
				task.synLock.notify();
			}
		}
	}

	/**
	 * 定时执行记录日志操作
	 */
	public void poll(){
		// Runs with synLock held by CycleTask, so copying and clearing cannot interleave with an
		// add.
		if(contain.size()>0 ){
			List<Map> logList = new ArrayList<Map>();
			int size = contain.size();
			for(int i=0;i<size;i++){
				logList.add(contain.get(i));				
			}
			contain.clear();
			LogHandler handler = new LogHandler(logList);
			ThreadPoolFactory.getExecutor("systemlog").execute(handler);
		}
	}
	
}
