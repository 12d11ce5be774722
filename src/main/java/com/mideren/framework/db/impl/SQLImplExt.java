/*
 * Overrides the connection lookup so each getConnect call asks DBConnect for a Proxool connection
 * under the alias in dbSource, which is "db_source" unless setDBSource changes it.
 */
package com.mideren.framework.db.impl;

import java.sql.Connection;

public class SQLImplExt extends SQLImpl {

	private String dbSource = "db_source";

	@Override
	public void setDBSource(String dbSource){
		this.dbSource = dbSource;
	}
	/**
	 * 获取数据库连接
	 * @return 数据库连接
	 */
	@Override
	public Connection getConnect() {
		return DBConnect.getConnect(dbSource); 
	}
}
