package com.mideren.framework.log;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class LoggerFactory {

	private static ILogger log;
	
	public static ILogger getLogComponent(){
		// Created on first use and shared afterwards. A null result from ClassFactory is retried
		// on the next call.
		if(null == log)
		{
			String classImpl = SystemParameter.getInstance().getParameter("sysLogClassImpl");
			log = (ILogger)ClassFactory.getInstance(classImpl);
		}
		return log;
	}
	
}
