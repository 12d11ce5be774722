/*
 * Reads logging switches and names from SystemParameter on first use and caches them in static
 * fields. It also lets business code add a flow number and a status to the current thread's log
 * entry.
 */
package com.mideren.framework.log.impl;

import com.mideren.framework.parameter.SystemParameter;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogProperties {

	private static Log log = LogFactory.getLog(LogProperties.class);
	
	private static boolean isWriteSysLog;
	private static String writeSysLog;
	
	private static boolean isWriteDBLog;
	private static String writeDBLog;
	
	private static String instanceId;
	private static String sessionIncludeUserIdName;
	
	
	/**
	 * 是否记录系统日志
	 * @return 是否记录系统日志
	 */
	public static boolean getIsWriteSysLog(){
		// The string field doubles as the loaded flag. A missing or empty value means "true", and
		// any other text, such as "TRUE", turns logging off.
		if(writeSysLog==null){
			writeSysLog = SystemParameter.getInstance().getParameter("isWriteSysLog");
			if(writeSysLog==null || "".equals(writeSysLog)){
				writeSysLog="true";
			}
			if("true".equals(writeSysLog)){
				isWriteSysLog = true;
			}else{
				isWriteSysLog = false;
			}
		}
		return isWriteSysLog;
	}
	
	/**
	 * 是否记录数据库日志
	 * @return 是否记录数据库日志
	 */
	public static boolean getIsWriteDBLog(){
		if(writeDBLog==null){
			writeDBLog = SystemParameter.getInstance().getParameter("isWriteDBLog");
			if(writeDBLog==null || "".equals(writeDBLog)){
				writeDBLog="true";
			}
			if("true".equals(writeDBLog)){
				isWriteDBLog = true;
			}else{
				isWriteDBLog = false;
			}
		}
		return isWriteDBLog;
	}
	
	/**
	 * 获取系统标识
	 * @return
	 */
	public static String getInstanceId(){
		// A null parameter leaves the field null, so the fallback below sets "01" and logs its
		// error only once, on the first call.
		if(instanceId==null){
			instanceId = SystemParameter.getInstance().getParameter("instanceid");
		}
		if(instanceId==null){
			instanceId = "01";
			if(log.isErrorEnabled()){
				log.error("系统编号[instanceid]为空，请检查系统配置");
			}
		}
		return instanceId;
	}
	
	/**
	 * 获取session中存放userId的名称
	 * @return
	 */
	public static String getSessionIncludeUserIdName(){
		if(sessionIncludeUserIdName==null){
			sessionIncludeUserIdName = SystemParameter.getInstance().getParameter("sessionIncludeUserIdName");
			// Only null gets the default; an empty parameter is kept as an empty name.
			if(sessionIncludeUserIdName==null){
				sessionIncludeUserIdName = "username";
			}
		}
		return sessionIncludeUserIdName;
	}
	
	/**
	 * 设置业务流水号
	 * @param flowNo
	 */
	public static void setBussFlowNo(String flowNo){
		Map map = (Map)LogThreadLocal.get();
		// outside a logged request there is no entry to add to
		if(map != null)
			map.put("flow_no", flowNo);
	}
	
	/**
	 * 设置业务执行状态
	 * @param status
	 */
	public static void setBussExecStatus(boolean status){
		// Stored as the text "true" or "false" and written out with the rest of the entry at
		// endLog.
		Map map = (Map)LogThreadLocal.get();
		if(map != null)
			map.put("exec_status", String.valueOf(status));
	}
}
