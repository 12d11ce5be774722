package com.mideren.framework.db.log;

import com.mideren.framework.log.LoggerFactory;
import com.mideren.framework.log.impl.LogProperties;
import com.mideren.framework.log.impl.LogThreadLocal;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.DateTools;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @file DBlogger
 * @Description 数据库日志记录器
 * 
 */
public class DBLogger {
    
    private static Log log = LogFactory.getLog(DBLogger.class);
    /**
     * 将sql语句记录日记
     * @param sql
     */
    @SuppressWarnings("unchecked")
    public static void writeLog( String sql ){
        // Nothing is recorded unless database logging is switched on; any failure while logging is
        // caught below, so the caller's SQL work never fails because of it.
        if( LogProperties.getIsWriteDBLog() ){
            try{
                // Each statement is queued as a copy of the request's map, so that it carries the
                // request's ip, service and user while the request's own map stays as it is.
                Map<String,String> map = new HashMap<String,String>();
                if(null != LogThreadLocal.get()){
                    map.putAll((Map<String,String>)LogThreadLocal.get());
                }
                String begin_time = DateTools.getCurrentDateTime();
                map.put("begin_time", begin_time);
                map.put("app_id", SystemParameter.getInstance().getParameter("instanceid"));
                map.put("content", sql);
                // DBtemplate skips logging for the sqlId "insert_log", so writing this entry does
                // not log itself again.
                map.put("SQL_ID", "insert_log");//添加日志特殊标识
                
                LoggerFactory.getLogComponent().logger(map);
                
            }catch(Exception e){
                if( log.isErrorEnabled() ){
                    log.error("DBwriteLog记录系统日志发生异常");
                }
            }
        } 
    }
    
}
