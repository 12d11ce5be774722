/*
 * Opens and closes JDBC connections through the Proxool driver. The no-argument getConnect takes
 * its URL from DBSource, while getConnect(String) builds one from a pool alias. Both log failures
 * and return null rather than throwing, so callers must check for null.
 */
package com.mideren.framework.db.impl;

import com.mideren.framework.db.detect.DBSource;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnect {

	private static Log log = LogFactory.getLog(DBConnect.class);
	/**
	 * 关闭数据库连接
	 * @param conn 数据库连接
	 */
	public static void close(Connection conn) {
		try {
			if(conn != null) {
				conn.close();
				conn = null;
			}
		} catch(Exception e) {
			if(log.isErrorEnabled()){
				log.error("关闭数据库连接异常",e);
			}
		}
	}
	
	/**
	 * 获取数据库连接
	 * @return 数据库连接
	 */
	public static Connection getConnect() {
		
		Connection conn = null;
		try {
			String sourceStr = DBSource.getInstance().getDBSourceConnStr();
			// Loading this class registers the Proxool driver with DriverManager before the
			// lookup.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			conn = DriverManager.getConnection(sourceStr);
		} catch(Exception e) {
			if(log.isErrorEnabled()){
			  log.error("获取数据库连接异常",e);
			}
		}
		
		return conn;
	}
	
	/**
	 * 获取数据库连接
	 * @param dbSource 数据源
	 * @return 数据库连接
	 */
	public static Connection getConnect(String dbSource ) {
		
		Connection conn = null;
		try {
			// For example, the alias "db_source" becomes the URL "proxool.db_source".
			dbSource = "proxool."+ dbSource;
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			conn = DriverManager.getConnection( dbSource);
		} catch(Exception e) {
			if(log.isErrorEnabled()){
				log.error("获取数据库连接异常",e);
			}
		}
		return conn;
	}
}
