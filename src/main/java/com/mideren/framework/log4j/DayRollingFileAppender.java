/*
 * Writes log events to a file laid out by date under the configured path, as
 * path/yyyyMM/dd/common.log, and moves to a new directory and file when the day changes. log4j's
 * file setup calls setFile, which keeps the first name it gets as the root path, stamps today's
 * date and opens the dated file through the parent class. Each append then compares today with
 * that stamp and reopens through setFile before writing.
 */
package com.mideren.framework.log4j;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 按照日期创建日志文件夹和日志文件的滚动日志：<br/>
 * 
 * 日志目录按照年月、日分成2级目录，日志文件生成在第2级目录下面：<br/>
 * logs<br/>
 *  |-yyyyMM<br/>
 *      |-dd<br/>
 *          |-common.log<br/>
 * <br/>
 * 方法：重写<code>setFile()</code>方法，按当前日期拼接目录和文件名，并在写日志前检查日期变化<br/>
 * 
 */
public class DayRollingFileAppender extends RollingFileAppender {

	/**
	 * Date, as yyyy-MM-dd, of the file now open; it is set only in setFile.
	 */
	private String logDate;

	/**
	 * Root directory taken from the first setFile call; names passed in later never change it.
	 */
	private String logPath;

	/**
	 * 重写<code>WriterAppender.append(LoggingEvent event)</code>方法，进行文件日期检查，然后写日志操作
	 * @param event 日志事件
	 */
	@Override
	public void append(LoggingEvent event) {
		if(!checkEntryConditions()){// 不满足写日志条件，则直接返回
			return;
		}
		checkDayChange();// 检查日期变化
		subAppend(event);// 调用subAppend，完成写日志事情
	}
	

	private String getFileName() {
		String currDate = getCurrentDate();// 新的系统日期
		String currDir = createDateDir(currDate);// 根据日期创建新目录和新文件
		String fileName = new StringBuffer(currDir)
				.append(File.separator)
				.append("common")
				.append(".").append("log").toString();

		return fileName;
	}


	private String createDateDir(String currDate) {
		// A yyyy-MM-dd date splits into three parts, so the directory becomes logPath/yyyyMM/dd.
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
	 * 检查日期是否变化，变化了，则关闭流，重新打开新的日志文件
	 */
	private synchronized void checkDayChange() {
		String currDate = getCurrentDate();// 新的系统日期

		if (!currDate.equals(this.logDate)) { // 日期变化，则创建新的文件日志流
			try {
				// The name passed here does not affect the path, because logPath is already set;
				// only the new date does.
				setFile(fileName, false, bufferedIO, bufferSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void setFile(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) throws IOException {
		if(null==logPath){
			logPath = fileName;
		}
		this.logDate = getCurrentDate();// 设置本次日志生成的时间，就是日志文件记录的日期
		fileName = getFileName();// 根据日志生成的时间，拼接日志文件名
		super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
	}
}
