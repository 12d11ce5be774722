/*
 * Runs a raw SQL query string through the framework's SQL component and returns the DBResult
 * unchanged to the service. The SQL text is logged only when debug logging is on.
 */
package com.mideren.ligerdata.dao;

import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.ISQL;
import com.mideren.framework.db.SQLFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Repository;

@Repository
public class LigerDataDao implements ILigerDataDao
{
    private static Log log = LogFactory.getLog(LigerDataDao.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public DBResult executeSql(String sql)
    {
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataDao][executeSql]开始执行");
        }
        
        if (log.isDebugEnabled())
        {
            log.debug("参数为[" + sql + "]");
        }
        
        // The SQL component is fetched from SQLFactory on each call rather than kept in a field.
        ISQL execSql = SQLFactory.getSqlComponent();
        
        DBResult result = execSql.queryInfo(sql);
        
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataDao][executeSql]执行结束");
        }
        
        return result;
    }

}
