package com.mideren.framework.db.impl;

import java.sql.Connection;

/**
 * The connection of the transaction that DBTools.beginTrans opened on this thread.
 */
public class ConnectThreadLocal {

	private static final ThreadLocal<Connection> local = new ThreadLocal<Connection>();

	public static Connection get() {
		return local.get();
	}

	public static void set(Connection conn) {
		local.set(conn);
	}

	public static void remove() {
		local.remove();
	}
}
