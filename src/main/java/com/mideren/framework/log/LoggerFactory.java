package com.mideren.framework.log;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class LoggerFactory {

	private static ILogger log;
	
	public static synchronized ILogger getLogComponent(){
		// Created on first use and shared afterwards. A null result from ClassFactory is retried
		// on the next call. Synchronized, so that threads that ask at once on first use share one
		// component and its flush thread.
		if(null == log)
		{
			String classImpl = SystemParameter.getInstance().getParameter("sysLogClassImpl");
			log = (ILogger)ClassFactory.getInstance(classImpl);
		}
		return log;
	}
	
}
