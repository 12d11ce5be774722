package com.mideren.framework.db;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL组件接口类,所有SQL组件的接口类
 */
public interface ISQL {

    /**
     * 数据源属性
     */
    final static String DBSOURCE = "db_source";
    
    /**
     * 设置数据源
     * @param dbSource
     */
    void setDBSource(String dbSource);
    
    /**
     * 基于数据源更新操作
     * @param sqlId sql Id
     * @param params sql参数
     * @return
     */
    @Deprecated
    boolean updateInfo(String sqlId, DBParameter params);
    
    /**
     * 基于数据源更新操作
     * @param dbSource 数据源名称
     * @param sqlId sql Id
     * @param params sql参数
     * @return
     */
    boolean updateInfo(String dbSource,String sqlId, DBParameter params);
    
    /**
     * 基于数据源更新操作,并返回更新数量
     * @param dbSource 数据源名称
     * @param sqlId sql Id
     * @param params sql参数
     * @param updateRows(可选) 返回更新数量
     * @return 是否成功
     */
    boolean updateInfo(String dbSource,String sqlId, DBParameter params, Map<String,String> updateRows);

    /**
     * 基于默认数据源更新操作
     * @param sqlId sql Id
     * @return
     * @deprecated 用updateInfo(String dbSource,String sqlId,DBParameter params)
     */
    @Deprecated
    boolean updateInfo(String sqlId);

    /**
     * 基于默认数据源查询操作
     * @param sqlId sql Id
     * @param params sql参数
     * @return
     * @deprecated 用queryInfo(String dbSource, String sqlId,DBParameter params)
     */
    @Deprecated
    DBResult queryInfo(String sqlId, DBParameter params);
    
    /**
     * 基于数据源查询
     * @param dbSource 数据源
     * @param sqlId sql Id
     * @param params sql参数
     * @return
     */
    DBResult queryInfo(String dbSource, String sqlId, DBParameter params);

    /**
     * 基于默认数据源查询操作
     * @param sqlId
     * @return
     * @deprecated 用queryInfo(String dbSource, String sqlId,DBParameter params)
     */
    @Deprecated
    DBResult queryInfo(String sqlId);

    /**
     * 基于默认数据源企业列表查询操作
     * @param sqlId sql Id
     * @param param sql参数
     * @param currPage 当前页
     * @param pageSize 每页显示记录数
     * @return
     * @deprecated 用pagingQueryInfo(String dbSource, String sqlId,DBParameter params,int currpage,int pageSize)
     */
    @Deprecated
    DBResult pagingQueryInfo(String sqlId, DBParameter param, int currPage, int pageSize);
    
    /**
     * 基于数据源企业列表查询操作
     * @param dbSource 数据源名称
     * @param sqlId sql Id
     * @param param sql参数
     * @param currPage 当前页
     * @param pageSize 每页显示记录数
     * @return
     */
    DBResult pagingQueryInfo(String dbSource, String sqlId, DBParameter param, int currPage, int pageSize);

    /**
     * 基于默认数据源查询操作
     * @param sqlId sql Id
     * @return
     * @deprecated 用pagingQueryInfo(String dbSource, String sqlId,DBParameter params,int currpage,int pageSize)
     */
    @Deprecated
    DBResult pagingQueryInfo(String sqlId, int currPage, int pageSize);

    /**
     * 基于默认数据源批量更新的操作
     * @param sqlId sql Id
     * @param params sql参数集合
     * @return
     * @deprecated 用boolean updateInfo(String dbSource, String sqlId, DBParameter params)
     */
    @Deprecated
    boolean batchUpdate(String sqlId, List<DBParameter> params);
    
    /**
     * 基于数据源批量更新的操作
     * @param dbSource 数据源
     * @param sqlId sql Id
     * @param params sql参数
     * @return
     */
    boolean batchUpdate(String dbSource,String sqlId, List<DBParameter> params);

    /**
     * 事务处理
     * @param sqlParams Key:sqlId;Value:params
     * @return
     * @deprecated 用boolean batchUpdate(String dbSource, LinkedHashMap<String, List<DBParameter>> sqlParams)
     */
    @Deprecated
    boolean batchUpdate(LinkedHashMap<String, List<DBParameter>> sqlParams);
    
    /**
     * Both levels are LinkedHashMap, so iterating them follows insertion order. Unlike
     * batchUpdate, each inner key maps to a single DBParameter rather than a list, so putting the
     * same inner key twice replaces the earlier parameters.
     */
    boolean batchUpdate2(LinkedHashMap<String, LinkedHashMap<String, DBParameter>> sqlParams);
    
    /**
     * 基于数据源的事务操作
     * @param dbSource 数据源
     * @param sqlParams 事务操作的sql
     * @return
     */
    boolean batchUpdate(String dbSource, LinkedHashMap<String, List<DBParameter>> sqlParams);
    
    /**
     * 事务处理
     * @param sqlIds 全部为事务需要处理的insert、update操作
     * @return
     */
    @Deprecated
    boolean batchUpdate(List<String> sqlIds);
    
    /**
     * 获取数据库Connection
     * @return
     */
    Connection getConnect();
}
