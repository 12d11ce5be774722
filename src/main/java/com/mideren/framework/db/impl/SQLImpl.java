/*
 * Runs SQL for the framework, either by template id, where DBtemplate supplies the SQL strings and
 * parameter maps and DBTools binds a DBParameter and turns a ResultSet into a DBResult, or as raw
 * SQL text. The updateInfo methods join a connection bound to the current thread by
 * ConnectThreadLocal when one exists, and otherwise open, commit and close their own. The query
 * and batch methods always take their own connection from getConnect and close it at the end.
 * Templates with several statements, and the batch methods, run with autocommit off and commit
 * only if each statement succeeds. Errors caught as Exception are logged and turned into a false
 * or null result.
 */
package com.mideren.framework.db.impl;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.ISQL;
import com.mideren.framework.db.bean.DBtemplateBean;
import com.mideren.framework.db.cache.DBCacheFactory;
import com.mideren.framework.db.log.DBLogger;
import com.mideren.framework.db.template.DBtemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQL相关操作的实现类
 *
 */
public class SQLImpl implements ISQL {
	/**
	 * Shared by all instances; each debug or error message is guarded by a level check, so the
	 * message strings are only built when that level is on.
	 */
	private static Log log = LogFactory.getLog(SQLImpl.class);
	
	/**
	 * The class keeps no instance fields, so every method works only on its arguments, the shared
	 * logger and the static helpers.
	 */
	public SQLImpl()
	{
		
	}
	
	public void setDBSource(String dbSource) {}
	/**
	 * 更新数据库内容
	 * @param sqlId sql语句的ID号
	 * @param jParameter  DBParameter对象，里面含有sql语句中对应的参数
	 * @return 返回更新是否成功
	 */
	public boolean updateInfo(String sqlId, DBParameter jParameter)
	{
		// Uses the "default" table space; the same shortcut appears in queryInfo, pagingQueryInfo
		// and batchUpdate.
		return updateInfo("default", sqlId, jParameter);
	}
	
	/**
	 * 更新数据库内容
	 * @param tableSpace 表空间名称
	 * @param sqlId sql语句的ID号
	 * @param jParameter  DBParameter对象，里面含有sql语句中对应的参数
	 * @return 返回更新是否成功
	 */
	public boolean updateInfo(String tableSpace, String sqlId, DBParameter jParameter)
	{
		if(log.isDebugEnabled())
			log.debug("开始更新,sql_id为[" + sqlId + "]");
		
		// Starts false and becomes true only after an executed statement reports a non-negative
		// count, so an exception before any execution yields false.
		boolean status = false;
		Connection conn = null;
		PreparedStatement pstmt = null;

		// Marks that autocommit was switched off here; finally uses it to decide whether to commit
		// or roll back and whether to restore autocommit.
		boolean isBatch = false;
		
		try 
		{
			// One SQL string per statement of the template, built with jParameter; entry i pairs
			// with getParaList(tableSpace, sqlId).get(i). An empty list makes get(0) throw, which
			// the catch turns into false.
			List<String> sqlList = DBtemplate.getSqlStr(tableSpace, sqlId, jParameter);
			String sqlStr = null;

			// Reusing the thread-bound connection puts this update into the caller's transaction;
			// in that case finally neither commits, rolls back nor closes it.
			if(ConnectThreadLocal.get() == null)
				conn = getConnect();
			else
				conn = ConnectThreadLocal.get();
			
			// With several statements they share one transaction; on a thread-bound connection,
			// committing it is left to the code that owns that connection.
			if(sqlList.size() > 1)
			{//插入事务处理
				isBatch = true;
				conn.setAutoCommit(false);
				for(int i = 0; i < sqlList.size(); ++i)
				{
					sqlStr = sqlList.get(i);
					// The parameter map for statement i, which DBTools.setPreparedStatement uses
					// together with jParameter to bind this statement's placeholders.
					Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(i);
					DBLogger.writeLog(sqlStr);
					
					pstmt = conn.prepareStatement(sqlStr);
					DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
					
					int executeStatus =  pstmt.executeUpdate();
					// Closed at once so each statement is released before the next is prepared;
					// pstmt still refers to it afterwards, and closing an already closed JDBC
					// statement again in finally has no effect.
					pstmt.close();
					
					// The early return still runs finally; with status false the batch is rolled
					// back. Example: three statements, the second reports a negative count, so the
					// first one's changes are undone.
					if(executeStatus < 0)
					{//更新失败
						status = false;
						return status;
					}
					
					status = true;
				}
			}
			else
			{//直接执行
				// A single statement runs under the connection's current autocommit mode; this
				// method issues no commit for it.
				sqlStr = sqlList.get(0);
				Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(0);
				DBLogger.writeLog(sqlStr);
				
				pstmt = conn.prepareStatement(sqlStr);
				DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
				
				int executeStatus =  pstmt.executeUpdate();
				pstmt.close();
				
				// A count of zero, an update that matched no rows, still counts as success.
				if(executeStatus < 0)
					status = false;
				else
					status = true;
			}
		} 
		catch(Exception e)
		{
			// Exceptions are only logged. Status is set false, also after earlier statements of a
			// batch succeeded, so callers get false and a batch is rolled back.
			if(log.isErrorEnabled())
				log.error("updateInfo方法执行发生异常", e);
			status = false;
		}
		finally
		{
			try
			{
				// Commit or rollback only when this method opened the connection itself and
				// switched off autocommit.
				if(isBatch && ConnectThreadLocal.get() == null)
				{//没有线程变量使用
					if(status)
					{
						if(conn != null)
							conn.commit();
					}
					else
					{
						if(conn != null)
							conn.rollback();
					}
				}
			}
			catch(SQLException e)
			{
				// A failed commit or rollback turns an otherwise successful result into false.
				status = false;
			}
			
			try
			{
				// Autocommit is restored before the connection is closed, so it is handed back in
				// its usual mode.
				if(isBatch && (conn != null) && ConnectThreadLocal.get() == null)
				{//恢复自动提交
					conn.setAutoCommit(true);
				}
			}
			catch(SQLException e)
			{
			}
			
			// a statement that failed is closed here, also on a thread-bound connection
			try
			{
				if(pstmt != null)
					pstmt.close();
			}
			catch(SQLException e)
			{
			}
			
			// Only a connection this method obtained is closed; a thread-bound one stays open for
			// its owner.
			if((conn != null) && ConnectThreadLocal.get() == null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return status;
	}
	

	/**
	 * 更新数据库内容,若是插入则在info中返回id
	 * @param tableSpace 表空间名称
	 * @param sqlId sql语句的ID号
	 * @param jParameter  DBParameter对象，里面含有sql语句中对应的参数
	 * @param info 返回更新后的主键id，以及更新错误信息
	 * @return 返回更新是否成功
	 */
	public boolean updateInfo(String tableSpace, String sqlId, DBParameter jParameter, Map<String, String> info)
	{
		// Follows the same flow as the three-argument updateInfo; info must be non-null, since it
		// receives "id" on success and "msg" with the exception message on failure.
		if(log.isDebugEnabled())
			log.debug("开始更新,sql_id为[" + sqlId + "]");
		
		boolean status = false;
		Connection conn = null;
		PreparedStatement pstmt = null;

		boolean isBatch = false;
		
		try 
		{
			List<String> sqlList = DBtemplate.getSqlStr(tableSpace, sqlId, jParameter);
			String sqlStr = null;

			if(ConnectThreadLocal.get() == null)
				conn = getConnect();
			else
				conn = ConnectThreadLocal.get();
			
			if(sqlList.size() > 1)
			{//插入事务处理
				isBatch = true;
				conn.setAutoCommit(false);
				for(int i = 0; i < sqlList.size(); ++i)
				{
					sqlStr = sqlList.get(i);
					Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(i);
					DBLogger.writeLog(sqlStr);
					
					pstmt = conn.prepareStatement(sqlStr);
					DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
					
					int executeStatus =  pstmt.executeUpdate();
					pstmt.close();
					
					if(executeStatus < 0)
					{//更新失败
						status = false;
						return status;
					}
					
					status = true;
				}
			}
			else
			{//直接执行
				sqlStr = sqlList.get(0);
				Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(0);
				DBLogger.writeLog(sqlStr);
				
				//获取上次插入主键信息
				pstmt = conn.prepareStatement(sqlStr, Statement.RETURN_GENERATED_KEYS);
				// Only the single-statement path asks for generated keys; a multi-statement
				// template never puts an "id" into info.
				DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
				
				int executeStatus =  pstmt.executeUpdate();
				
				//获取自增主键
				ResultSet rst = pstmt.getGeneratedKeys();
				// Only the first column of the first generated-key row is stored; when the driver
				// returns no key, info gets no "id".
				if(rst.next())
				{
					info.put("id", rst.getString(1));
				}
				// Closing the statement also closes the generated-key ResultSet under JDBC rules.
				pstmt.close();
				
				if(executeStatus < 0)
					status = false;
				else
					status = true;
			}
		} 
		catch(Exception e)
		{
			//记录更新失败的原因
			info.put("msg", e.getMessage());
			
			if(log.isErrorEnabled())
				log.error("updateInfo方法执行发生异常", e);
			status = false;
		}
		finally
		{
			try
			{
				if(isBatch && ConnectThreadLocal.get() == null)
				{//没有线程变量使用
					if(status)
					{
						if(conn != null)
							conn.commit();
					}
					else
					{
						if(conn != null)
							conn.rollback();
					}
				}
			}
			catch(SQLException e)
			{
				// As in the other overload, a failed commit or rollback makes the result false,
				// but info gets no "msg" for it.
				status = false;
			}
			
			try
			{
				if(isBatch && (conn != null) && ConnectThreadLocal.get() == null)
				{//恢复自动提交
					conn.setAutoCommit(true);
				}
			}
			catch(SQLException e)
			{
			}
			
			// a statement that failed is closed here, also on a thread-bound connection
			try
			{
				if(pstmt != null)
					pstmt.close();
			}
			catch(SQLException e)
			{
			}
			
			if((conn != null) && ConnectThreadLocal.get() == null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return status;
	}
	

	/**
	 * 更新数据库内容
	 * @param sql 更新数据的sql语句
	 * @return 返回更新是否成功
	 */
	public boolean updateInfo(String sql)
	{
		if(log.isDebugEnabled())
			log.debug("开始更新数据库信息,sql语句为[" + sql + "]");
		
		// Starts true and is cleared on a negative count or an exception.
		boolean status = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try 
		{
			DBLogger.writeLog(sql);
			
			// Calls DBConnect directly rather than getConnect, so a subclass that overrides
			// getConnect does not change where this method connects.
			if(ConnectThreadLocal.get() == null)
				conn = DBConnect.getConnect();
			else
				conn = ConnectThreadLocal.get();
			
			// The text is run as given, with no parameters bound and no template lookup; whether
			// it is committed depends on the connection's autocommit mode.
			pstmt = conn.prepareStatement(sql);
			int jResult =  pstmt.executeUpdate();
			
			if(jResult < 0)
			{
				if(log.isErrorEnabled())
					log.error("更新数据库失败");
				status = false;
			}
			else
			{
				if(log.isDebugEnabled())
					log.debug("更新数据库成功");
			}
		} 
		catch (Exception e) 
		{
			if(log.isErrorEnabled())
				log.error("更新数据库信息出错", e);
			status = false;
		}
		finally
		{
			if(pstmt != null)
			{
				try 
				{
					pstmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			// The thread-bound connection is left open; only one opened here is closed.
			if((conn != null) && ConnectThreadLocal.get() == null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return status;
	}
	
	/**
	 * 查询数据匹配数据库的所有数据
	 * @param sqlId sql语句的ID号
	 * @param jParameter  DBParameter对象，里面含有sql语句中对应的参数
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult queryInfo(String sqlId, DBParameter jParameter)
	{
		return queryInfo("default", sqlId, jParameter);
	}
	
	/**
	 * 查询数据匹配数据库的所有数据
	 * @param tableSpace 表空间名称
	 * @param sqlId sql语句的ID号
	 * @param jParameter  DBParameter对象，里面含有sql语句中对应的参数
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult queryInfo(String tableSpace, String sqlId, DBParameter jParameter)
	{
		if(log.isDebugEnabled())
			log.debug("开始查询信息,sql_id为[" + sqlId + "]");
		
		DBResult jResult = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		
		try
		{
			// Only the first template bean's cache settings are consulted, even if the template
			// has several statements.
			DBtemplateBean templateBean = DBtemplate.getDBtemplateBean(tableSpace, sqlId).get(0);
			
			// The cache is keyed by table space and sqlId only, not by jParameter, so a cached
			// result is returned for any parameter values. Returning here still runs finally,
			// which has nothing to close yet.
			if(templateBean.isCache())
			{//当前缓存类型是否有效
				//从缓存获取数据
				jResult = DBCacheFactory.getCacheComponent().getValue(tableSpace, sqlId);
				
				if(jResult != null)
					return jResult;
			}
			
			//替换为标准的sql语句
			String sqlStr = DBtemplate.getSqlStr(tableSpace, sqlId, jParameter).get(0);
			
			// Only statement 0 of the template is run; a query template's further statements are
			// ignored.
			Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(0);
			
			if(log.isDebugEnabled())
				log.debug("sqlStr = [" + sqlStr + "]");
			
			// Queries ignore ConnectThreadLocal and always use, and then close, a connection of
			// their own.
			conn = getConnect();
			pstmt = conn.prepareStatement(sqlStr);
			
			//为查询语句设置参数
			DBTools.setPreparedStatement(pstmt, jParameter, paraMap);

			resultSet = pstmt.executeQuery();
			
			// Passes -1 for both bounds to the same helper that pagingQueryInfo calls with a
			// computed row range.
			jResult = DBTools.getResult(resultSet, -1, -1);
			
			// The result is written to the cache only when the load type is "run", compared
			// without case; other load types read the cache but never fill it here.
			if(templateBean.isCache() && "run".equalsIgnoreCase(templateBean.getCacheLoadType()))
			{//加入缓存
				DBCacheFactory.getCacheComponent().putValue(tableSpace, sqlId, jResult);
			}
		}
		catch(Exception e)
		{
			// jResult stays null if the failure came before getResult; if putValue fails
			// afterwards, the already built result is still returned.
			if(log.isErrorEnabled())
				log.error("queryInfo方法执行发生异常", e);
		}
		finally
		{
			if(resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException e)
				{
				}
			}
			
			if(pstmt != null)
			{
				try 
				{
					pstmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return jResult;
	}

	/**
	 * 查询数据匹配数据库的所有数据
	 * @param sql 查询的sql语句
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult queryInfo(String sql)
	{
		if(log.isDebugEnabled())
			log.debug("开始查询信息,sql语句为[" + sql + "]");
		
		DBResult jResult = null;
		Connection conn = null;
		Statement sqlStmt = null;
		ResultSet resultSet = null;
		
		try
		{
			// Raw SQL queries skip the template cache entirely and bind no parameters.
			conn = getConnect();
			sqlStmt = conn.createStatement();
			
			resultSet = sqlStmt.executeQuery(sql);
			jResult = DBTools.getResult(resultSet, -1, -1);
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("查询信息出错", e);
		}
		finally
		{
			if(resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException e)
				{
				}
			}
			
			if(sqlStmt != null)
			{
				try 
				{
					sqlStmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return jResult;
	}

	/**
	 * 查询数据匹配数据库的所有数据
	 * @param sqlId sql语句的ID号
	 * @param jParameter DBParameter对象，里面含有sql语句中对应的参数
	 * @param iPageNo 查询第几页的数据
	 * @param iPageLen 查询数据的分页长度
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult pagingQueryInfo(String sqlId, DBParameter jParameter, int iPageNo, int iPageLen)
	{
		return pagingQueryInfo("default", sqlId, jParameter, iPageNo, iPageLen);
	}
	
	/**
	 * 查询数据匹配数据库的所有数据
	 * @param tableSpace 表空间名称
	 * @param sqlId sql语句的ID号
	 * @param jParameter DBParameter对象，里面含有sql语句中对应的参数
	 * @param iPageNo 查询第几页的数据
	 * @param iPageLen 查询数据的分页长度
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult pagingQueryInfo(String tableSpace, String sqlId, DBParameter jParameter, int iPageNo, int iPageLen)
	{
		if(log.isDebugEnabled())
			log.debug("开始分页查询信息,sql_id=[" + sqlId + "]" + "iPageNo=[" + iPageNo + "]iPageLen=[" + iPageLen + "]");
		
		DBResult jResult = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		
		try
		{
			DBtemplateBean templateBean = DBtemplate.getDBtemplateBean(tableSpace, sqlId).get(0);
			
			if(templateBean.isCache())
			{//检测是否需要缓存
				// Unlike queryInfo, the paging cache lookup also takes the page number and length
				// as key parts.
				jResult = DBCacheFactory.getCacheComponent().getValue(tableSpace, sqlId, iPageNo, iPageLen);
				
				if(jResult != null)
					return jResult;
			}
			
			//替换为标准的sql语句
			String sqlStr = DBtemplate.getSqlStr(tableSpace, sqlId, jParameter).get(0);
			
			Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(0);
			
			conn = getConnect();
			pstmt = conn.prepareStatement(sqlStr);
			
			//为查询语句设置参数
			DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
			
			resultSet = pstmt.executeQuery();
			
			// The SQL is not limited; the page is cut by DBTools.getResult. Example: page 3 of
			// length 10 passes (3-1)*10 = 20 and 3*10-1 = 29, a span of ten positions. Page 0
			// would pass -10 and -1. Paged results are never written to the cache.
			jResult = DBTools.getResult(resultSet, (iPageNo-1)*iPageLen, iPageNo*iPageLen-1);
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("pagingQueryInfo方法执行发生异常", e);
		}
		finally
		{
			if(resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException e)
				{
				}
			}
			
			if(pstmt != null)
			{
				try 
				{
					pstmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return jResult;
	}
	
	/**
	 * 查询数据匹配数据库的所有数据
	 * @param sql 查询的sql语句
	 * @param iPageNo 查询第几页的数据
	 * @param iPageLen 查询数据的分页长度
	 * @return 若查询成功，则返回查询结果，否则返回null
	 */
	public DBResult pagingQueryInfo(String sql, int iPageNo, int iPageLen)
	{
		if(log.isDebugEnabled())
			log.debug("开始分页查询信息,sql语句为[" + sql + "]");
		
		DBResult jResult = null;
		Connection conn = null;
		Statement sqlStmt = null;
		ResultSet resultSet = null;
		
		try
		{
			conn = getConnect();
			sqlStmt = conn.createStatement();
			
			resultSet = sqlStmt.executeQuery(sql);
			// Same page arithmetic as the template version: page 1 of length 20 passes 0 and 19.
			jResult = DBTools.getResult(resultSet, (iPageNo-1)*iPageLen, iPageNo*iPageLen-1);
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("分页查询信息出错", e);
		}
		finally
		{
			if(resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException e)
				{
				}
			}
			
			if(sqlStmt != null)
			{
				try 
				{
					sqlStmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return jResult;
	}
	
	/**
	 * 批量更新数据库表中的字段，批量更新指定的sql字符串，只有在全部更新成功时才提交，否则全部回滚
	 * @param sqlId sql语句的ID号
	 * @param list 每次执行所用的参数列表
	 * @return 批量更新是否执行成功
	 */
	public boolean batchUpdate(String sqlId, List<DBParameter> list)
	{
		return batchUpdate("default", sqlId, list);
	}
	
	/**
	 * 批量更新数据库表中的字段，批量更新指定的sql字符串，只有在全部更新成功时才提交，否则全部回滚
	 * @param tableSpace 表空间名称
	 * @param sqlId sql语句的ID号
	 * @param list 每次执行所用的参数列表
	 * @return 批量更新是否执行成功
	 */
	public boolean batchUpdate(String tableSpace, String sqlId, List<DBParameter> list)
	{
		if(log.isDebugEnabled())
			log.debug("开始更新,tableSpace=[" +  tableSpace + "]sql_id为[" + sqlId + "]");
		
		boolean status = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		DBParameter jParameter = null;
		String sqlStr = null;
		
		try
		{
			// Batch methods ignore ConnectThreadLocal and run their own transaction on their own
			// connection.
			conn = getConnect();
			
			conn.setAutoCommit(false);
			
			// The SQL text is built once from the first parameter object; later entries only reach
			// placeholder binding. An empty list makes get(0) throw, so the batch returns false.
			List<String> sqlList = DBtemplate.getSqlStr(tableSpace, sqlId, list.get(0));
			
			// Parameters form the outer loop and statements the inner. Example: two parameter
			// objects and a three-statement template run six updates, p1s1, p1s2, p1s3, then p2s1,
			// p2s2, p2s3.
			for(int i = 0; i < list.size(); ++i)
			{
				jParameter = list.get(i);
				
				for(int j = 0; j < sqlList.size(); ++j)
				{
					sqlStr = sqlList.get(j);
					Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(j);
					// 日志写入语句本身不再记录日志
					if(!"insert_log".equals(sqlId))
						DBLogger.writeLog(sqlStr);
					
					pstmt = conn.prepareStatement(sqlStr);
					
					DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
					
					int executeStatus =  pstmt.executeUpdate();
					pstmt.close();

					if(executeStatus < 0)
					{//更新失败
						status = false;
						// Returning here passes through finally, where status false rolls back
						// every update already run in this batch.
						return status;
					}
				}
			}
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("batchUpdate方法执行发生异常", e);
			
			status = false;
		}
		finally
		{
			try
			{
				// Commit happens only if no statement failed and no exception was caught; either
				// case rolls back everything.
				if(status)
				{
					if(conn != null)
						conn.commit();
				}
				else
				{
					if(conn != null)
						conn.rollback();
				}
			}
			catch(SQLException e)
			{
				status = false;
			}
			
			try
			{
				if(conn != null)
					conn.setAutoCommit(true);
			}
			catch(SQLException e)
			{
			}
			
			try
			{
				// The last statement is usually already closed inside the loop; this catches the
				// one left open by an exception.
				if(pstmt != null && !pstmt.isClosed())
					pstmt.close();
			}
			catch(SQLException e)
			{
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		
		return status;
	}
	
	/**
	 * 在default表空间下批量更新，全部成功才提交，否则全部回滚
	 * @param map 批量更新的sql语句，key为sqlId，value为对应的参数列表
	 * @return 批量更新是否执行成功
	 */
	public boolean batchUpdate(LinkedHashMap<String, List<DBParameter>> map)
	{
		return batchUpdate("default", map);
	}
	
	/**
	 * 在指定表空间下批量更新多个sqlId对应的sql语句，全部成功才提交，否则全部回滚
	 * @param tableSpace 表空间名称,不是表名
	 * @param map 批量更新的sql语句，key为sqlId，value为对应的参数列表
	 * @return 批量更新是否执行成功
	 */
	public boolean batchUpdate(String tableSpace, LinkedHashMap<String, List<DBParameter>> map)
	{
		if(log.isDebugEnabled())
			log.debug("开始批量更新");
		
		boolean status = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		DBParameter jParameter = null;
		String sqlStr = null;
		
		try
		{
			conn = getConnect();
			
			conn.setAutoCommit(false);
			
			// LinkedHashMap iterates in insertion order, so the sqlIds run in the order the caller
			// added them, all in one transaction.
			for(Map.Entry<String, List<DBParameter>> entry : map.entrySet())
			{
				String sqlId = entry.getKey();
				List<DBParameter> list = entry.getValue();

				// SQL text per sqlId comes from that key's first parameter object; an empty list
				// for any key throws, rolling back the updates of every key.
				List<String> sqlList = DBtemplate.getSqlStr(tableSpace, sqlId, list.get(0));

				for(int i = 0; i < list.size(); ++i)
				{
					jParameter = list.get(i);
					
					for(int j = 0; j < sqlList.size(); ++j)
					{
						sqlStr = sqlList.get(j);
						Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(j);
						DBLogger.writeLog(sqlStr);
						
						pstmt = conn.prepareStatement(sqlStr);
						
						DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
						
						int executeStatus =  pstmt.executeUpdate();
						pstmt.close();
						
						if(executeStatus < 0)
						{//更新失败
							status = false;
							return status;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("batchUpdate方法执行发生异常", e);
			
			status = false;
		}
		finally
		{
			try
			{
				if(status)
				{
					if(conn != null)
						conn.commit();
				}
				else
				{
					if(conn != null)
						conn.rollback();
				}
			}
			catch(SQLException e)
			{
				status = false;
			}
			
			try
			{
				if(conn != null)
					conn.setAutoCommit(true);
			}
			catch(SQLException e)
			{
			}
			
			try
			{
				if(pstmt != null && !pstmt.isClosed())
					pstmt.close();
			}
			catch(SQLException e)
			{
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		
		return status;
	}
	
	
	/**
	 * 批量更新数据库可存放多个tableSpace下的所有对应table的sql语句，全部成功才提交，否则全部回滚
	 * @param map LinkedHashMap<tableSpace - LinkedHashMap<sql_id－DBParameter>>
	 * @return 批量更新是否执行成功
	 */
	public boolean batchUpdate2(LinkedHashMap<String, LinkedHashMap<String, DBParameter>> map)
	{
		if(log.isDebugEnabled())
			log.debug("方法[batchUpdate2]开始批量更新");
		
		boolean status = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			conn = getConnect();
			
			conn.setAutoCommit(false);
			
			// Outer keys are table spaces and inner keys sqlIds, both walked in insertion order,
			// so each sqlId runs at most once per table space, with one parameter object.
			for(Map.Entry<String, LinkedHashMap<String, DBParameter>> entry : map.entrySet())
			{
				String tableSpace = entry.getKey();
				LinkedHashMap<String, DBParameter> map2 = entry.getValue();
				
				for(Map.Entry<String, DBParameter> entry2 : map2.entrySet())
				{
					String sqlId = entry2.getKey();
					DBParameter jParameter = entry2.getValue();
					
					// Here the SQL is built from each entry's own parameter object, not from a
					// first one.
					List<String> sqlList = DBtemplate.getSqlStr(tableSpace, sqlId, jParameter);
					
					for(int j = 0; j < sqlList.size(); ++j)
					{
						String sqlStr = sqlList.get(j);
						Map<String, List<Integer>> paraMap = DBtemplate.getParaList(tableSpace, sqlId).get(j);
						DBLogger.writeLog(sqlStr);
						
						pstmt = conn.prepareStatement(sqlStr);
						
						DBTools.setPreparedStatement(pstmt, jParameter, paraMap);
						
						int executeStatus =  pstmt.executeUpdate();
						pstmt.close();
						
						if(executeStatus < 0)
						{//更新失败
							status = false;
							return status;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("方法[batchUpdate2]执行发生异常", e);
			
			status = false;
		}
		finally
		{
			try
			{
				if(status)
				{
					if(conn != null)
						conn.commit();
				}
				else
				{
					if(conn != null)
						conn.rollback();
				}
			}
			catch(SQLException e)
			{
				status = false;
			}
			
			try
			{
				if(conn != null)
					conn.setAutoCommit(true);
			}
			catch(SQLException e)
			{
			}
			
			try
			{
				if(pstmt != null && !pstmt.isClosed())
					pstmt.close();
			}
			catch(SQLException e)
			{
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		
		return status;
	}
	
	/**
	 * 批量更新数据库，要么全部更新成功，否则全部回滚
	 * @param list String的list集合
	 * @return 插入数据是否操作成功，若操作成功，则返回true，若操作失败则返回false
	 */
	public boolean batchUpdate(List<String> list)
	{
		// An empty list runs nothing, commits an empty transaction and returns true.
		boolean status = true;
		Connection conn = null;
		Statement sqlStmt = null;
		
		try
		{
			conn = getConnect();
			conn.setAutoCommit(false);
			
			for(int i = 0; i < list.size(); ++i)
			{
				String sqlStr = list.get(i);
				// one statement serves the whole list
				if(sqlStmt == null)
					sqlStmt = conn.createStatement();
				
				DBLogger.writeLog(sqlStr);
				
				int jResult = sqlStmt.executeUpdate(sqlStr);
				
				// Only a count of exactly -1 counts as failure; break rather than return, but
				// finally then rolls back as in the other batches.
				if(jResult == -1)
				{
					status = false;
					break;
				}
			}
		}
		catch(Exception e)
		{
			if(log.isErrorEnabled())
				log.error("批量更新数据库发生异常", e);
			
			status = false;
		}
		finally
		{
			try
			{
				if(status)
				{
					if(conn != null)
						conn.commit();
				}
				else
				{
					if(conn != null)
						conn.rollback();
				}
			}
			catch(SQLException e)
			{
				status = false;
			}
			
			try
			{
				if(conn != null)
					conn.setAutoCommit(true);
			}
			catch(SQLException e)
			{
			}
			
			if(sqlStmt != null)
			{
				try 
				{
					sqlStmt.close();
				} 
				catch (SQLException e) 
				{
				}
			}
			
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Connection source for every method except updateInfo(String sql), which calls DBConnect
	 * directly.
	 */
	public Connection getConnect()
	{
		return DBConnect.getConnect();
	}
}
