/*
 * Splits logging by service: each event goes to its own file per service id, taken from the
 * thread's MDC, at logPath/yyyyMM/dd/<serviceid>.log. This appender opens no file of its own;
 * setFile only records the root path and buffering options and loads the service levels through
 * ServiceConfig. append filters by that level, then takes the service's RollingFileAppender from a
 * map, creating it on first use or replacing it when the date changes. The synchronized helpers
 * check the maps again, so only one thread builds or swaps an appender.
 */
package com.mideren.framework.log4j;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class ServiceRollingFileAppender extends RollingFileAppender {
	
	/**
	 * Child appender for each service id, kept until the date changes or close runs.
	 */
	private Map<String,RollingFileAppender> contain = new HashMap<String,RollingFileAppender>();
	
	/**
	 * Date, as yyyy-MM-dd, for which each service's child appender was opened.
	 */
	private Map<String,String> dateContain = new HashMap<String,String>();
	
	private String logPath = null;

	@Override
	public void append(LoggingEvent event) {
		String service_id = ServiceThreadLocal.getServiceid();
		if(null==service_id||"".equals(service_id)){
			service_id = "common";
		}
		int serviceLevel = ServiceConfig.getLevel(service_id);
		int eventLevel = event.getLevel().toInt();
		// Example: a service set to WARN (30000) drops an INFO event (20000), since 30000 > 20000.
		if (serviceLevel>eventLevel) {// 不满足写日志条件，则直接返回
			return;
		}
		RollingFileAppender append = contain.get(service_id);
		String currDate = getCurrentDate();
		if(append == null){
			append = newAppender(service_id,currDate);
		}else{
			String date = dateContain.get(service_id);
			if(!currDate.equals(date)){
				append = changeAppender(append,service_id,currDate);
			}
		}
		// no appender where its file could not be opened; the next event tries again
		if(append != null){
			append.append(event);
		}
	}
	
	private synchronized RollingFileAppender newAppender(String service_id,String currDate){
		RollingFileAppender append = contain.get(service_id);
		if(append == null){
			append = getAppender(service_id,currDate);
			dateContain.put(service_id, currDate);
			contain.put(service_id, append);
		}
		return append;
	}
	
	private synchronized RollingFileAppender changeAppender(RollingFileAppender append,String service_id,String currDate){
		String date = dateContain.get(service_id);
		// Another thread may have swapped the appender while this one waited for the lock, so the
		// date is checked again.
		if(currDate.equals(date)){// 其他线程已完成切换
			append = contain.get(service_id);
		}else{
			append.close();//关闭流
			append = null;
			append = getAppender(service_id,currDate);
			dateContain.put(service_id, currDate);
			contain.put(service_id, append);
		}
		return append;
	}
	
	private RollingFileAppender getAppender(String service_id,String currDate){
		RollingFileAppender append = null;
		// Every child shares this appender's layout and copies its size limit and backup count, so
		// a file can also roll within the day.
		Layout layout = getLayout();
		try {
			// 根据日期创建新目录和新文件
			String currDir = createDateDir(this.fileName, currDate);
			String logFileName = new StringBuffer(currDir)
					.append(File.separator)
					.append(service_id)
					.append(".").append("log").toString();
			append = new RollingFileAppender(layout,logFileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		append.setMaxBackupIndex(getMaxBackupIndex());
		append.setMaximumFileSize(getMaximumFileSize());
		append.setName(service_id);
		return append;
	}
	
	private String createDateDir(String filename,String currDate) {
		String[] strs = currDate.split("-");
		// 创建输出日志父级目录
		String dir = new StringBuffer(logPath).append(File.separator).append(strs[0]).append(strs[1])
				.append(File.separator).append(strs[2]).toString();
		File parentDir = new File(dir);
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		return dir;
	}
	
	private String getCurrentDate(){
		Date currDate = new Date();
		currDate.setTime(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(currDate);
	}
	
	/**
	 * Closes the appender of each service too.
	 */
	@Override
	public synchronized void close() {
		super.close();
		for (RollingFileAppender append : contain.values()) {
			if (append != null) {
				append.close();
			}
		}
	}

	@Override
	public void setFile(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) throws IOException {
		// Only the first name given becomes the root directory.
		if(logPath == null){
			logPath = fileName;
		}
		this.setBufferedIO(bufferedIO);
		this.setAppend(append);
		this.setBufferSize(bufferSize);
		try{
			ServiceConfig.init();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
