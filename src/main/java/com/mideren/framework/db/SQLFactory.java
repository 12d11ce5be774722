/*
 * Lazily builds one ISQL from the class named by the system parameter dbSQLClassImpl and returns
 * that same instance from both methods.
 */
package com.mideren.framework.db;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

/**
 * 组件工厂
 */
public class SQLFactory {

    /**
     * Stays null until the first successful lookup.
     */
    private static ISQL sql = null;

    /**
     * 获取组件
     * @return
     */
    public static ISQL getSqlComponent() {
        if (null == sql) {
            String classImpl = SystemParameter.getInstance().getParameter("dbSQLClassImpl");
            sql = (ISQL) ClassFactory.getInstance(classImpl);
        }
        return sql;
    }

    /**
     * 获取组件
     * @param dbSource 数据源名称
     * @return
     */
    public static ISQL getSqlComponent(String dbSource) {
        if (null == sql) {
            String classImpl = SystemParameter.getInstance().getParameter("dbSQLClassImpl");
            sql = (ISQL) ClassFactory.getInstance(classImpl);
        }
        // The data source is set on the shared instance, so it stays in effect for later callers
        // of either method.
        sql.setDBSource(dbSource);
        return sql;
    }
    
}
