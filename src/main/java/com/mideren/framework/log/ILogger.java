package com.mideren.framework.log;

import com.mideren.framework.log.bean.LogBean;

import java.util.Map;

/**
 * Pluggable logging component. LoggerFactory creates the implementation named by sysLogClassImpl.
 */
public interface ILogger {

	/**
	 * 记录业务日志，Map中必有且必须有以下key
	 * app_id 系统标示
	 * ip 请求地址
	 * user_id 用户编号
	 * service 业务编号
	 * begin_time 处理开始时间
	 * end_time 处理结束时间
	 * content 业务描述
	 * result 结果
	 * @param map 日志信息
	 */
	public void logger(Map map);
	
	/**
	 * 记录系统日志
	 * @param bean 数据Bean
	 */
	public void logger(LogBean bean);
	
}
