/*
 * Map keys that DBInsert reads to choose the table space and SQL statement.
 */
package com.mideren.framework.log.constant;

public class Constant {

	/**
	 * 表空间，只记录日志使用
	 */
	public static final String TABLE_SPACE = "TABLE_SPACE";
	
	/**
	 * SQL键值
	 */
	public static final String SQL_ID = "SQL_ID";
	
}
