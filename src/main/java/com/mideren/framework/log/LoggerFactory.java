package com.mideren.framework.log;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class LoggerFactory {

	private static ILogger log;
	
	public static synchronized ILogger getLogComponent(){
		// Created on first use and shared afterwards. A null result from ClassFactory is retried
		// on the next call. Synchronized, because the new LoggerImpl's flush thread asks for the
		// component at once: unsynchronized it could find none yet and build a second one, whose
		// thread then drained the same buffer.
		if(null == log)
		{
			String classImpl = SystemParameter.getInstance().getParameter("sysLogClassImpl");
			log = (ILogger)ClassFactory.getInstance(classImpl);
		}
		return log;
	}
	
}
