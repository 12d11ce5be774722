/*
 * A test task whose run logs a debug message when debug logging is enabled, then runs the query
 * named query_sys_log under the "default" key with an empty parameter set and discards the result.
 */
package com.mideren.framework.task.test;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.task.AbstractTask;
import com.mideren.framework.task.exception.TaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskTest extends AbstractTask {

	private static Log log = LogFactory.getLog(TaskTest.class);

	@Override
	public void run() throws TaskException {

		if(log.isDebugEnabled()){
			log.debug("Task测试通过");
		}
		
		DBParameter param = new DBParameter();
		SQLFactory.getSqlComponent().queryInfo("default", "query_sys_log", param);
	}

}
