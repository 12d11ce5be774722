/*
 * Keeps parsed SQL in memory, keyed by lowercased table space and then SQL id, with one
 * DBtemplateBean for each ";"-separated statement. addSqlStr parses each statement: it captures
 * calls to registered functions, records where each #name# parameter falls, turns the markers into
 * "?" placeholders and, for cacheLoadType "start", queries the id at once and puts the result in
 * the cache. The getters all read that same map. getSqlStr also applies each statement's functions
 * to a DBParameter and passes the result to DBLogger. Every lookup returns null when the table
 * space or the id was never added.
 */
package com.mideren.framework.db.template;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.db.bean.DBtemplateBean;
import com.mideren.framework.db.bean.FunctionBean;
import com.mideren.framework.db.cache.DBCacheFactory;
import com.mideren.framework.db.function.IFunction;
import com.mideren.framework.db.function.load.DBFunctionManager;
import com.mideren.framework.db.log.DBLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @file DBtemplate.java
 * @description 编译sql语句,生成模板sql
 * 
 */
public class DBtemplate {

    private static Log log = LogFactory.getLog(DBtemplate.class);

    /**
     * Table space (always lowercased) to SQL id to that id's parsed statements, in the order they
     * appeared in the source text.
     */
    private static Map<String, Map<String, List<DBtemplateBean>>> contain = new HashMap<String, Map<String, List<DBtemplateBean>>>();

    /**
     * Opens and closes a parameter name inside a statement, as in "#userId#".
     */
    public static final String Identify = "#";

    /**
     * 返回编译后的sql语句,以[;]为分割符<br>
     * 已经附带运算过的sql语句
     * 
     * @param sqlId
     * @return
     */
    @Deprecated
    public static List<String> getSqlStr(String sqlId) {
        return getSqlStr("default", sqlId);
    }

    /**
     * 返回编译后的sql语句,以[;]为分割符<br>
     * 已经附带运算过的sql语句
     * 
     * @param tableSpace
     * @param sqlId
     * @return
     */
    @Deprecated
    public static List<String> getSqlStr(String tableSpace, String sqlId) {
        return getSqlStr(tableSpace, sqlId, null );
    }
    /**
     * 返回编译后的sql语句,以[;]为分割符<br>
     * 已经附带运算过的sql语句
     * 
     * @param tableSpace
     * @param sqlId
     * @param jParameter
     * @return
     */
    public static List<String> getSqlStr(String tableSpace, String sqlId, DBParameter jParameter ) {
        // addSqlStr stores keys lowercased, so a lookup in any case finds them; a null tableSpace
        // throws NullPointerException here.
        tableSpace = tableSpace.toLowerCase();
        
        Map<String, List<DBtemplateBean>> map = contain.get(tableSpace);
        if (null == map) {
            return null;
        }
        List<DBtemplateBean> templateList = map.get(sqlId);
        if (null == templateList) {
            return null;
        }
        List<String> sqlList = new ArrayList<String>();
        DBtemplateBean templateBean = null;

        String sql;
        FunctionBean function;
        List<FunctionBean> list;
        // Each statement starts from its "?" form, and its functions are applied in capture order,
        // each eval receiving the previous one's output.
        for (int z = 0; z < templateList.size(); z++) {
            templateBean = templateList.get(z);
            sql = templateBean.getReplaceSql();
            
            list = templateBean.getFunctionList();
            for (int i = 0; i < list.size(); i++) {
                function = list.get(i);
                sql = function.eval( sql,jParameter);
            }
            if( log.isDebugEnabled() ){
                log.debug( "getSqlStr方法返回的sql=["+sql+"]" );
            }
            // 日志写入语句本身不再记录日志
            if( !"insert_log".equals(sqlId) ){
                DBLogger.writeLog(sql);
            }
            
            sqlList.add(sql);
        }
        return sqlList;
    }
    /**
     * 返回编译后的sql语句,以[;]为分割符
     * 
     * @param sqlId
     * @return
     */
    @Deprecated
    public static String getSourceSqlStr(String sqlId) {
        return getSourceSqlStr("default", sqlId);
    }
    /**
     * 返回编译后的sql语句,以[;]为分割符
     * 
     * @param tableSpace
     * @param sqlId
     * @return
     */
    public static String getSourceSqlStr(String tableSpace, String sqlId) {
        tableSpace = tableSpace.toLowerCase();
        Map<String, List<DBtemplateBean>> map = contain.get(tableSpace);
        if (null == map) {
            return null;
        }
        List<DBtemplateBean> templateList = map.get(sqlId);
        if (null == templateList) {
            return null;
        }
        // Joins the stored statements with ";", so two statements "a" and "b" give "a;b". When a
        // statement's source is empty, the next one is taken without a separator.
        String sourceSql = "";
        for( int i=0;i<templateList.size();i++ ){
            if( sourceSql.equals("") ){
                sourceSql = templateList.get(i).getSourceSql();
            }else{
                sourceSql += ";" + templateList.get(i).getSourceSql();
            }
        }
        return sourceSql;
    }

    /**
     * 返回sql语句对象
     * 
     * @param sqlId
     * @return
     */
    @Deprecated
    public static List<DBtemplateBean> getDBtemplateBean(String sqlId) {
        return getDBtemplateBean("default", sqlId);
    }

    /**
     * 返回sql语句对象
     * 
     * @param tableSpace
     * @param sqlId
     * @return
     */
    public static List<DBtemplateBean> getDBtemplateBean(String tableSpace, String sqlId) {
        tableSpace = tableSpace.toLowerCase();
        Map<String, List<DBtemplateBean>> map = contain.get(tableSpace);
        if (null == map) {
            return null;
        }
        return map.get(sqlId);
    }

    /**
     * 返回参数map集合<br>
     * key:参数名<br>
     * value:参数在prepareStatement参数索引中的具体位置<br>
     * 
     * @param sqlId
     * @return
     */
    @Deprecated
    public static List<Map<String, List<Integer>>> getParaList(String sqlId) {
        return getParaList("default", sqlId);
    }

    /**
     * 返回参数map集合<br>
     * key:参数名<br>
     * value:参数在prepareStatement参数索引中的具体位置<br>
     * 
     * @param tableSpace
     * @param sqlId
     * @return
     */
    public static List<Map<String, List<Integer>>> getParaList(String tableSpace,
            String sqlId) {
        tableSpace = tableSpace.toLowerCase();
        
        Map<String, List<DBtemplateBean>> map = contain.get(tableSpace);
        if (null == map) {
            return null;
        }
        List<DBtemplateBean> templateList = map.get(sqlId);
        if (null == templateList) {
            return null;
        }
        List<Map<String, List<Integer>>> paraList = new ArrayList<Map<String, List<Integer>>>();
        for( int i=0;i<templateList.size();i++ ){
            // Each map gives a parameter name's 1-based "?" positions. For example, "a=#x# or
            // b=#x# and c=#y#" gives {x=[1,2], y=[3]}.
            paraList.add(templateList.get(i).getParaContain());
        }
        return paraList;
    }

    /**
     * 返回每条sql语句中的函数对象集合
     * 
     * @param tableSpace
     * @param sqlId
     * @return
     */
    public static List<List<FunctionBean>> getFunctionList(String tableSpace,String sqlId) {
        tableSpace = tableSpace.toLowerCase();
        
        Map<String, List<DBtemplateBean>> map = contain.get(tableSpace);
        if (null == map) {
            return null;
        }
        List<DBtemplateBean> templateList = map.get(sqlId);
        if (null == templateList) {
            return null;
        }
        List<List<FunctionBean>> functionList = new ArrayList<List<FunctionBean>>();
        for( int i=0;i<templateList.size();i++ ){
            functionList.add(templateList.get(i).getFunctionList());
        }
        return functionList;
    }

    /**
     * 添加sql解析对象
     * 
     * @param sqlId
     * @param sql
     */
    @Deprecated
    public static void addSqlStr(String sqlId, String sql ) {
        addSqlStr("default", sqlId, sql, null);
    }
    /**
     * An id that already exists gets the new statements appended to its list rather than replaced,
     * so adding the same id twice doubles its statements.
     */
    public static void addSqlStr(String tableSpace, String sqlId, String sql, String cacheLoadType ) {
        tableSpace = tableSpace.toLowerCase();
        
        Map<String, List<DBtemplateBean>> tableSpaceMap = contain.get(tableSpace);
        List<DBtemplateBean> templateList = null;
        if (null == tableSpaceMap) {
            tableSpaceMap = new HashMap<String, List<DBtemplateBean>>();
            contain.put(tableSpace, tableSpaceMap);
            
            templateList = new ArrayList<DBtemplateBean>();
            tableSpaceMap.put(sqlId, templateList);
        }else{
            templateList = tableSpaceMap.get(sqlId);
            if( null == templateList ){
                templateList = new ArrayList<DBtemplateBean>();
                tableSpaceMap.put(sqlId, templateList);
            }
        }
        
        // Every ";" starts a new statement, and String.split drops trailing empty strings, so
        // "select 1;select 2;" gives two statements.
        String[] sqlArray = sql.split(";");
        String tempSql;
        DBtemplateBean templateBean;
        for( int z=0;z<sqlArray.length;z++ ){
            tempSql = sqlArray[z];
            
            templateBean = new DBtemplateBean();
            templateList.add( templateBean );
            
            int beginIndex;
            int endIndex;

            int fromIndex = -1;
            String value;
            boolean nextLoop = true;
            
            String functionName;
            List<FunctionBean> funcList = new ArrayList<FunctionBean>();
            /**
             * 提取函数内容
             */
            for( Entry<String,IFunction> entry:DBFunctionManager.getFunctionList().entrySet() ){
                functionName = entry.getKey();
                
                fromIndex = -1;
                nextLoop = true;
                while( nextLoop ){
                    beginIndex = tempSql.indexOf( new StringBuilder(functionName).append("(").toString(),fromIndex);
                    if( beginIndex > fromIndex ){
                        endIndex = tempSql.indexOf(")",beginIndex);
                        fromIndex = endIndex + 1;
                        value = tempSql.substring(beginIndex, endIndex+1);
                        FunctionBean functionBean = new FunctionBean();
                        functionBean.setSource(value);
                        funcList.add(functionBean);
                    }else{
                        nextLoop = false;
                    }
                }
            }
            templateBean.setFunctionList(funcList);
            
            /**
             * 替换函数内容
             */
            for( int i=0;i<funcList.size();i++ ){
                tempSql = tempSql.replace( funcList.get(i).getSource(), funcList.get(i).getReplace() );
            }
            
            if( log.isDebugEnabled() ){
                log.debug( "sql=["+tempSql+"]" );
            }
            /**
             * 提取参数名
             */
            Map<String, List<Integer>> paraMap = new HashMap<String, List<Integer>>();
            // Positions start at 1 to match PreparedStatement indices and rise by one for each
            // #name# pair from left to right. For example, "a=#x# and b=#y#" puts x at 1 and y at
            // 2.
            int count = 1;
            fromIndex = -1;
            nextLoop = true;
            while( nextLoop ){
                beginIndex = tempSql.indexOf(Identify,fromIndex);
                if( beginIndex > fromIndex ){
                    // The closing marker is searched from just after the opening one, and the name
                    // is the text between them. The next search starts after the closing marker.
                    endIndex = tempSql.indexOf(Identify, beginIndex+1);
                    fromIndex = endIndex + 1;
                    value = tempSql.substring(beginIndex+1,endIndex);
                    List<Integer> list = paraMap.get(value);
                    if( null == list ){
                        list = new ArrayList<Integer>();
                        paraMap.put(value, list);
                    }
                    list.add(count);
                    count++;
                }else{
                    nextLoop = false;
                }
            }
            
            if( log.isDebugEnabled() ){
                log.debug( "paraMap=["+paraMap+"]" );
            }
            templateBean.setParaContain(paraMap);
            
            /**
             * 替换参数位置为数据库标识符 
             */
            String replaceSql = tempSql;
            // Each name is replaced everywhere it occurs, so the map's order does not matter, and
            // the "?" placeholders follow the same left-to-right order as the recorded positions.
            for( Entry<String,List<Integer>> entry:paraMap.entrySet() ){
                String key = entry.getKey();
                replaceSql = replaceSql.replace(Identify+key+Identify, "?");
            }
            if( log.isDebugEnabled() ){
                log.debug( "replaceSql=["+replaceSql+"]" );
            }
            templateBean.setReplaceSql( replaceSql );
            // The source form keeps the #name# markers but already has the function calls
            // replaced; getSourceSqlStr returns this form.
            templateBean.setSourceSql(tempSql);
            
            // With "start", the id is queried with no parameters and the result is put into the
            // cache once for each statement parsed. If that fails, the error is logged and the
            // bean's cacheLoadType is cleared, so it is not marked as loaded at start.
            if( null != cacheLoadType ){
                templateBean.setCacheLoadType(cacheLoadType);
                
                if("start".equalsIgnoreCase(cacheLoadType) ){
                    /**
                     * 如果开机加载
                     */
                    try{
                        DBResult dbResult = SQLFactory.getSqlComponent().queryInfo(tableSpace, sqlId, null);
                        DBCacheFactory.getCacheComponent().putValue(tableSpace,sqlId,dbResult);
                    }catch(Exception e){
                        if( log.isErrorEnabled() ){
                            log.error("加载数据库缓存,tableSpace=["+tableSpace+"]sqlId=["+sqlId+"]发生异常", e );
                        }
                        templateBean.setCacheLoadType(null);
                    }
                }
            }
        }
    }
    
}
