/*
 * Runs as a task that probes the master and backup connection sources and records which are
 * reachable in the DBSource singleton. DBSource then uses those flags to choose a connection
 * string.
 */
package com.mideren.framework.db.detect;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.task.AbstractTask;
import com.mideren.framework.task.exception.TaskException;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBDetectTask extends AbstractTask {
	private static Log log = LogFactory.getLog(DBDetectTask.class);

	@Override
	public void run() throws TaskException {
		String dbCluster = SystemParameter.getInstance().getParameter("DBCluster");
		// Probing happens only when the DBCluster parameter is "true" in any letter case;
		// otherwise the flags keep their previous values.
		if(null!=dbCluster && dbCluster.equalsIgnoreCase("true")){
			DBSource dbSource = DBSource.getInstance();
			boolean status = this.detect(dbSource.getMasterSourceStr());
			dbSource.setMaster(status);
			status = this.detect(dbSource.getBackupSourceStr());
			dbSource.setBackup(status);
		}
	}
	
	/**
	 * A source is up only if the Proxool driver loads and a connection opens; any exception is
	 * logged and gives false. The connection is closed straight away, and errors from closing are
	 * ignored.
	 */
	public boolean detect(String source) {
		Connection conn = null;
		boolean result = false;
		try {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			conn = DriverManager.getConnection(source);
			
			result = true;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("获取数据库连接异常", e);
			}
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
		return result;
	}
}
