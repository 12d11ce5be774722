/*
 * Moves values between the framework's parameter and result types and JDBC, and manages a
 * transaction bound to the current thread. setPreparedStatement binds each named parameter at
 * every position where it appears. getResult copies a window of rows into a flat DBResult while
 * still counting every row. beginTrans and endTrans meet through ConnectThreadLocal, so a
 * connection started on one thread is committed or rolled back, reset and closed on that same
 * thread.
 */
package com.mideren.framework.db.impl;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBTools {

	private static Log log = LogFactory.getLog(DBTools.class);

	/**
	 * 设置sql模板的值
	 * @param pstmt 预处理语句
	 * @param para 参数信息
	 * @param paraMap sql模板的参数位置信息
	 * @throws SQLException
	 */
	public static void setPreparedStatement(
			PreparedStatement pstmt, DBParameter para,Map<String,List<Integer>> paraMap)
			throws SQLException {

		// With no parameters or no position map nothing is bound, and the placeholders stay unset.
		if (null == para || null == paraMap) {
			return;
		}
		

		// 设置值----------------------
		for (Iterator<Entry<String, List<Integer>>> it = paraMap.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, List<Integer>> entry = it.next();
			// 位置集合
			List< Integer > list = entry.getValue();
			
			// paraMap holds, for each parameter name, the 1-based placeholder positions where it
			// appears. For example, "id" at [1, 3] with Integer 5 calls setInt(1, 5) and then
			// setInt(3, 5).
			Object value = para.getObject(entry.getKey());
			if (null == value) {
				for (int i = 0; i < list.size(); i++) {
					// Null is bound as Types.NULL, whatever the column type.
					pstmt.setNull(list.get(i), Types.NULL);
				}
			} else if (value instanceof String) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setString(list.get(i),(String) value);
				}
			} else if (value instanceof Integer) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setInt(list.get(i),(Integer) value);
				}
			}  else if (value instanceof Boolean) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setBoolean(list.get(i),(Boolean) value);
				}
			} else if (value instanceof Long) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setLong(list.get(i),(Long) value);
				}
			} else if (value instanceof BigDecimal) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setBigDecimal(list.get(i),(BigDecimal) value);
				}
			} else if (value instanceof Double) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setDouble(list.get(i),(Double) value);
				}
			}  else if (value instanceof Float) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setFloat(list.get(i), (Float) value);
				}
			} else if (value instanceof byte[]) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setBytes(list.get(i), (byte[]) value);
				}
			}  else if (value instanceof Blob) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setBlob(list.get(i), (Blob) value);
				}
			}else if (value instanceof Date) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setDate(list.get(i), (Date) value);
				}
			} else if (value instanceof Time) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setTime(list.get(i), (Time) value);
				}
			} else if (value instanceof Timestamp) {
				for (int i = 0; i < list.size(); i++) {
					pstmt.setTimestamp(list.get(i), (Timestamp) value);
				}
			}else { 
			  // Parameters bound before this point stay set on the statement.
			  throw new RuntimeException("value type is error"); //目前支持的类型如上
			}
		}
	}

	/**
	 * Rows are counted from 0 and kept when iFrom <= row <= iTo, where a negative iTo means no
	 * upper limit. Every row is still read, so the total is exact. For example, iFrom 10 and iTo
	 * 19 keep rows 10 to 19 while total reports the full count.
	 */
	@SuppressWarnings("unchecked")
	public static DBResult getResult(ResultSet rset, int iFrom, int iTo) throws SQLException {

		try {
			int iCols = 0;
			int iRows = 0;
			// Cells are stored row by row in one flat vector of iRows * iCols values.
			Vector vData = new Vector();
			ResultSetMetaData rsetMD = null;
			rsetMD = rset.getMetaData();
			iCols = rsetMD.getColumnCount(); // 结果集的列数

			String[] sColName = null;
			// With zero columns the names stay null and no rows are read, so the total is 0.
			if (iCols > 0) {
				sColName = new String[iCols];
				for (int i = 0; i < iCols; i++) {
					sColName[i] = rsetMD.getColumnLabel(i + 1); // 结果集某一列的名称
				}
			}

			// 获取数据及记录总数
			int iTotal = 0;

			if (iCols > 0) {
				while (rset.next()) {// 数据记录总数
					if (iFrom <= iTotal && (iTo < 0 || iTotal <= iTo)) {
						iRows++;
						for (int i = 1; i <= iCols; i++) {
							switch (rsetMD.getColumnType(i)) {

							case Types.NUMERIC:
							case Types.FLOAT:
							case Types.DOUBLE:

								String v = rset.getString(i);
								// A value such as ".5" becomes "0.5".
								if (v != null && v.startsWith(".")) {
									v = "0" + v;
								}
								vData.addElement(v);
								break;
							case Types.NCHAR:
							case Types.NVARCHAR:
							case Types.CHAR:
							case Types.VARCHAR:
								vData.addElement(rset.getString(i));
								break;
							case Types.INTEGER:
								// a SQL NULL in an INTEGER column comes back as null
								vData.addElement(rset.getObject(i, Integer.class));
								break;
							default:
								vData.addElement(rset.getObject(i));
								break;
							}
						}
					}
					iTotal++;
				}
			}

			DBResult ret = new DBResult(vData, iRows, iCols);
			ret.setColName(sColName);
			ret.setTotal(iTotal);
			return ret;
		} catch (Exception e) {
			
			if(log.isErrorEnabled()){
				log.error("ResultSet转换成DBResult发生异常异常", e);
			}
			throw e;
		}
	}
	
	/**
	 * 把当己前连接改为人工提交方式
	 * 
	 * @return 操作是否正确
	 */
	public static  boolean beginTrans(Connection conn) {
		boolean status = true;
		try {
			// If this fails, the connection is not stored, so a later endTrans on this thread
			// finds none and does nothing.
			conn.setAutoCommit(false);
			ConnectThreadLocal.set(conn);
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("conn.setAutoCommit(false)方法执行发生异常", e);
			}
			status = false;
		}

		return status;
	}

	/**
	 * 提交/回滚给个事务，并释放链接
	 * 
	 * @return 操作是否正确
	 * 
	 */
	public static  boolean endTrans(boolean flag) {

		if(log.isDebugEnabled()){
			log.debug("方法[endTrans]开始执行,flag=["+flag+"]");
		}

		Connection conn = ConnectThreadLocal.get();

		// With no connection bound to this thread there is nothing to end, and the call counts as
		// success.
		if (null == conn) {
			return true;
		}

		// A failed commit or rollback returns false.
		boolean status = true;
		try {
			if (flag) {
				if (null != conn) {
					conn.commit();
				}
			} else {
				if (null != conn) {
					conn.rollback();
				}
			}
		} catch (SQLException e) {
			status = false;
		}
		// Autocommit is restored, the connection closed and the thread binding cleared even when
		// the commit or rollback failed. Failures in these steps are ignored and do not change the
		// result.
		try {
			if (null != conn) {
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
		}

		if (null != conn) {
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}

		ConnectThreadLocal.remove();

		return status;
	}

	
}
