/*
 * Stores the service id and flow number for the current thread in log4j's MDC, where the service
 * appender reads the id; remove clears both.
 */
package com.mideren.framework.log4j;

import org.apache.log4j.MDC;

public class ServiceThreadLocal {
	 
	public static String getServiceid(){
		return (String)MDC.get("serviceid");
	}
	
	public static void setServiceid(String sid){
		MDC.put("serviceid", sid);
	}
	
	public static void setFlowNo(String flowNo){
		if(flowNo!=null){
			MDC.put("flowno", flowNo);
		}
	}
	
	public static void remove(){
		MDC.remove("serviceid");
		MDC.remove("flowno");
	}
	 
}
