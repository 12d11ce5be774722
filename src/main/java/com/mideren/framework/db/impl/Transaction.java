/*
 * Adds manual commit and rollback to SQL's single connection. The constructor only sets bInTrans;
 * autocommit stays on until start() turns it off, and commit() or cancel() turn it back on after
 * finishing. Each of these methods reports a failure by printing the stack trace and returning
 * false, with bInTrans already cleared.
 */
package com.mideren.framework.db.impl;

public class Transaction extends SQL {

	public Transaction() {
		super();
		bInTrans = true;
	}

	/**
	 * 开始使用事务。本方法应放在事务处理之前。事务结束时应该commit或cancel， 否则连接断开时事务失效
	 * 
	 * @return 成功或失败
	 */
	public boolean start() {

		bInTrans = true;

		try {
			getConnect().setAutoCommit(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 事务回滚操作，撤销所执行的数据库操作。结束事务。 只有在事务模式下此方法才会起作用。
	 * 
	 * @return 成功或失败
	 */
	public boolean cancel() {
		bInTrans = false;

		try {
			getConnect().rollback();
			getConnect().setAutoCommit(true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 事务提交操作，结束事务。 只有在事务模式下此方法才会起作用。
	 * 
	 * @return 成功或失败
	 */
	public boolean commit() {
		bInTrans = false;

		try {
			getConnect().commit();
			getConnect().setAutoCommit(true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 关闭当前句柄，并将链接放回连接池
	 */
	@Override
	public void close() {
		super.close();
	}
}
