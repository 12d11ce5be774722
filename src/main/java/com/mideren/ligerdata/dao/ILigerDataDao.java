package com.mideren.ligerdata.dao;

import com.mideren.framework.db.DBResult;

public interface ILigerDataDao
{

    /**
     * 
     * 描述：[执行sql，返回查询结果]
     * @param sql 执行的sql语句
     * @return 查询结果
     */
    public DBResult executeSql(String sql);
    
}
