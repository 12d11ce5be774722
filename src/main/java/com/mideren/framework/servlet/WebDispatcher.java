/*
 * Spring DispatcherServlet that, on init, keeps its ServletConfig in a static field and hands its
 * web application context to SpringBeanFactory. Around each request it opens a log with
 * LogTools.beginLog, then ends that log and clears LogThreadLocal.
 */
package com.mideren.framework.servlet;

import com.mideren.framework.log.LogTools;
import com.mideren.framework.log.impl.LogThreadLocal;
import com.mideren.framework.spring.SpringBeanFactory;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class WebDispatcher extends DispatcherServlet{

	private static Log log = LogFactory.getLog(WebDispatcher.class);
	public static ServletConfig servletConfig = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		servletConfig = config;
		// super.init must come first, because it builds the context that getWebApplicationContext
		// returns; a failure while handing that context over is only logged, so startup goes on.
		super.init(config);
		try {
			WebApplicationContext context = super.getWebApplicationContext();
			SpringBeanFactory.setApplicationContext(context);
		} catch (Exception e) {
			log.error("WebDispatcher init",e);
		}
	}
	
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
		LogTools.beginLog(request);
		try{
			super.doService(request, response);
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error("WebDispatcher doService执行异常",e);
			}
			throw e;
		}finally{
			// Runs on success and on error, so a pooled thread does not carry this request's log
			// state into the next request.
			LogTools.endLog();
			LogThreadLocal.remove();
		}
	}
	
}
