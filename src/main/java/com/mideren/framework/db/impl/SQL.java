/*
 * Runs plain SQL text over one connection and one Statement, both obtained when the object is
 * built and both released by close(). Queries are turned into a DBResult by DBTools.getResult, and
 * the paged select maps a page number and length to a row window. A failed query sets bLastFailed,
 * which newStatement and newCalls reset when they succeed.
 */
package com.mideren.framework.db.impl;

import com.mideren.framework.db.DBResult;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQL {

	private static Log log = LogFactory.getLog(SQL.class);

	protected Connection connect;

	protected Statement sqlStmt = null;

	protected boolean bInTrans = false;

	protected boolean bLastFailed = false;

	public SQL() {

		connect = DBConnect.getConnect();
		// If no connection was obtained, creating the statement fails inside newStatement and is
		// only logged, so sqlStmt stays null.
		newStatement();
	}

	/**
	 * 构造函数
	 */
	public SQL(String dbName ) {
        connect = DBConnect.getConnect( dbName);
		newStatement();
	}

	/**
	 * 执行sql语句，返回全部结果
	 */

	public DBResult select(String sql) throws Exception {

		ResultSet rset = null;

		try {

			if(log.isDebugEnabled()){
				log.debug("执行的sql的语句["+sql+"]");
			}

			rset = sqlStmt.executeQuery(sql);
			if(log.isDebugEnabled()){
				log.debug("执行的sql的语句完成，开始ResultSet到DBResult的转换");
			}
			// Passing -1 for both bounds keeps every row.
			return DBTools.getResult(rset, -1, -1);
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("执行的sql的语句异常",e);
			}
			bLastFailed = true;
			throw e;
		} finally {
			if (null != rset) {
				try {
					rset.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * 执行sql语句，按页码和每页条数返回结果
	 */

	public DBResult select(String sql,int iPageNo,int iPageLen) throws Exception {

		ResultSet rset = null;

		try {
			rset = sqlStmt.executeQuery(sql);
			// iPageNo is 1-based, so page 3 with 20 rows per page maps to rows 40 through 59.
			return DBTools.getResult(rset, (iPageNo-1)*iPageLen, iPageNo*iPageLen-1);
		} catch (Exception e) {									
			if(log.isErrorEnabled()){
				log.error("执行的sql的语句异常",e);
			}
						
			bLastFailed = true;						
			throw e;
		} finally {
			if (null != rset) {
				try {
					rset.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	public int update(String sql) throws Exception {
		
		int iRows = - 1;
		try {
			iRows = sqlStmt.executeUpdate(sql);
			return iRows;
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("更新数据库失败",e);
			}				
			throw e;
		}
	}

	/**
	 * 关闭当前句柄，不关闭链接
	 */
	protected void closeStatement() {

		if (sqlStmt == null) {
			return;
		}

		try {
			sqlStmt.close();
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("关闭数据库实例异常",e);
			}
		}

		// Clearing the field makes a second call return early.
		sqlStmt = null;
	}

	/**
	 * 得到连接句柄
	 */
	public Connection getConnect() {
		return connect;
	}
	
	/**
	 * 新建statement
	 */
	public void newStatement( ) {
		try {
			sqlStmt = connect.createStatement();
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("创建数据库新实例异常",e);
			}
		}
		if (sqlStmt != null){
			bLastFailed = false;
		}
	}

	/**
	 * 新建CallableStatement
	 */
	public CallableStatement newCalls(String sql) {
		
		CallableStatement s = null;
		try{
		
			// The returned statement is not tracked here, so close() does not close it and the
			// caller must.
			s = connect.prepareCall(sql);
			if (s != null){
				bLastFailed = false;
			}
		}
		catch (Exception e){
			 if(log.isErrorEnabled()){
			   log.error("创建存储过程对象发生异常",e);
			 }
			 bLastFailed = true;
			 return null;
		}
		return s;
	}

	/**
	 * 关闭当前句柄，并将链接放回连接池
	 */
	public void close() {

		// The statement is closed before the connection it belongs to.
		closeStatement();
		DBConnect.close(connect);
	}
}
