/*
 * Runs the "query_sys_log" statement of the "default" table space through SQLFactory, first as a
 * plain query and then as a paged query with arguments 1 and 30, both without parameters.
 */
package com.mideren.framework.db.test;

import com.mideren.framework.db.SQLFactory;

/**
 * 测试开机加载缓存,以及实体bean是否已经缓存的对象
 * 
 */
public class DBCacheTest {

    public DBCacheTest(){
        
    }
    public void query(){
        SQLFactory.getSqlComponent().queryInfo("default", "query_sys_log", null);
    }
    public void queryPage(){
        SQLFactory.getSqlComponent().pagingQueryInfo("default", "query_sys_log", null, 1,30);
    }
    
    public static void test(){
        DBCacheTest test = new DBCacheTest();
        test.query();
        test.queryPage();
    }
    
}
