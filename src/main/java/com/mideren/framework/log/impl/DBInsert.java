/*
 * Writes a batch of log maps to the database in one batchUpdate, turning each map into a
 * DBParameter.
 */
package com.mideren.framework.log.impl;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.ISQL;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.log.constant.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBInsert {

    private static Log log = LogFactory.getLog(DBInsert.class);
	
	public static void logger(List<Map> list) {
		if(log.isInfoEnabled()){
			log.info("系统记录日志开始");
		}
	    String tableSpace = null;
	    String sqlId = null;
		
		ISQL sql = SQLFactory.getSqlComponent();
		List<DBParameter> paraList = new ArrayList<DBParameter>();
		// A missing or empty TABLE_SPACE or SQL_ID falls back to "default" or "insert_log"; the
		// values from the last map are the ones the batch uses.
		for(int i=0;i<list.size();i++){
			Map map = list.get(i);
			tableSpace = (String)map.get(Constant.TABLE_SPACE);
			if(null==tableSpace || "".equals(tableSpace))
			{
				tableSpace = "default";
			}
			sqlId = (String)map.get(Constant.SQL_ID);
			if(null==sqlId || "".equals(sqlId))
			{
				sqlId = "insert_log";
			}
			DBParameter jParameter = new DBParameter();
			jParameter = jParameter.mapToDBParameter2(map);
			paraList.add(jParameter);
		}
		// An empty list skips the loop, so both names reach batchUpdate as null.
		sql.batchUpdate(tableSpace, sqlId, paraList);
		if(log.isInfoEnabled()){
			log.info("系统记录日志结束");
		}
	}

}
