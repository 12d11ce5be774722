/*
 * Brackets a servlet request with a system log entry. beginLog gathers the user, client address,
 * URI, start time and instance id into a map held per thread. endLog adds the end time and SQL id
 * and hands that map to the shared logger component. Both do nothing when system logging is
 * switched off, and both log and swallow any exception so request handling goes on.
 */
package com.mideren.framework.log;

import com.mideren.framework.interfaces.LoginUserFactory;
import com.mideren.framework.interfaces.bean.LoginUserBean;
import com.mideren.framework.log.constant.Constant;
import com.mideren.framework.log.impl.LogProperties;
import com.mideren.framework.log.impl.LogThreadLocal;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.DateTools;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogTools {

	private static Log log = LogFactory.getLog(LogTools.class);
	
	/**
	 * 记录系统日志，开始时间
	 * @param request
	 */
	public static void beginLog(HttpServletRequest request) {
		if(LogProperties.getIsWriteSysLog())
		{
			try{
				Map map = new HashMap();
				LoginUserBean userBean = LoginUserFactory.getLoginUserComponent().getLoginUser(request.getSession());
				// Without a logged-in user, the entry simply lacks user_id and organization_id.
				if(null!=userBean)
				{
					map.put("user_id", userBean.getUserId());
					map.put("organization_id", userBean.getOrganizationId());
				}
				
				String clientIp = request.getRemoteAddr();
				map.put("ip", clientIp);
				
				String service = request.getRequestURI();
				map.put("service", service);

				String begin_time = DateTools.getCurrentDateTime();
				map.put("begin_time", begin_time);
				
				map.put("app_id", SystemParameter.getInstance().getParameter("instanceid"));
				
				LogThreadLocal.set(map);
			}catch (Exception e) {
				if(log.isErrorEnabled()){
					log.error("beginLog记录系统日志发生异常", e);
				}
			}
		}
	}
	
	/**
	 * 记录系统日志，保存系统日志
	 */
	public static void endLog() {
		if(LogProperties.getIsWriteSysLog())
		{
			try{
				Map map = (Map)LogThreadLocal.get();
				// A null map means beginLog did not run or failed on this thread, so nothing is
				// written.
				if(map!=null){
					String endTime = DateTools.getCurrentDateTime();
					map.put("end_time", endTime);
					map.put(Constant.SQL_ID, "insert_log");
					
					LoggerFactory.getLogComponent().logger(map);
				}
			}catch (Exception e) {
				if(log.isErrorEnabled()){
					log.error("endLog记录系统日志发生异常", e);
				}
			}
		}
	}
	
}
