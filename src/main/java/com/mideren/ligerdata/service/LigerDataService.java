/*
 * Builds SELECT statements from the column names, table name and where condition in a
 * ConditionBean and runs them through ILigerDataDao. It then reshapes DBResult rows into lists of
 * string maps. getComboBox yields only id/text pairs. getTree yields every column of the table
 * plus id, text and pid entries. Both return an empty list when the DAO gives null or no rows.
 */
package com.mideren.ligerdata.service;

import com.mideren.framework.db.DBResult;
import com.mideren.framework.utils.GridWhereTools;
import com.mideren.ligerdata.bean.ConditionBean;
import com.mideren.ligerdata.dao.ILigerDataDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LigerDataService implements ILigerDataService
{
    private static Log log = LogFactory.getLog(LigerDataService.class);
    
    /**
     * 数据组件dao
     */
    @Autowired
    public ILigerDataDao ligerDataDao;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, String>> getComboBox(ConditionBean conditionBean)
    {
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataService][getComboBox]开始执行");
        }
        
        // 查询结果
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
         // 取出id字段
        String id = GridWhereTools.name(conditionBean.getId());
        
        // 取出text字段
        String text = GridWhereTools.name(conditionBean.getText());
        
        // 取出表名
        String tableName = GridWhereTools.name(conditionBean.getTable());
        
        // 构造where条件
        String where = GridWhereTools.getFilter(conditionBean.getWhere());
        
        // 构建查询语句
        String sql="select "+id+" id,"+text+" text from "+tableName+" #where# order by create_time desc";
        
        // The #where# placeholder is replaced by the filter built from the condition's where
        // value. The combo query always sorts by create_time descending, so the table must have
        // that column. For example, id code, text name and table dept give "select code id,name
        // text from dept <filter> order by create_time desc".
        sql=sql.replace("#where#", where);
        
        // 执行查询语句
        DBResult result = ligerDataDao.executeSql(sql);
        
        // A null result and a zero-row result both skip the loop and leave the list empty.
        if (result != null && result.getRows() > 0)
        {
            for (int i = 0; i < result.getRows(); i++)
            {
                Map<String, String> map = new HashMap<String, String>();
                
                // Values are read back through the aliases id and text given in the select list,
                // not through the real column names.
                map.put("id", result.getValue(i, "id"));
                
                map.put("text", result.getValue(i, "text"));
                
                list.add(map);
            }
        }
        
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataService][getComboBox]执行结束");
        }
        
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, String>> getTree(ConditionBean conditionBean)
    {
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataService][getTree]开始执行");
        }
        
        // 查询结果
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
         // 取出id字段
        String id = GridWhereTools.name(conditionBean.getId());
        
        // 取出text字段
        String text = GridWhereTools.name(conditionBean.getText());
        
        // 取出pid字段
        String pid = GridWhereTools.name(conditionBean.getPid());
        
        // 取出表名
        String tableName = GridWhereTools.name(conditionBean.getTable());
        
        // 构造where条件
        String where = GridWhereTools.getFilter(conditionBean.getWhere());
        
        // 构建查询语句
        String sql="";
        
        // When the pid name is the string "null", the query has no order by clause and pid1
        // selects the SQL null literal. Otherwise rows are sorted by the pid column, so siblings
        // come out together.
        if("null".equals(pid))
        {
            // The aliases id1, text1 and pid1 keep the chosen columns apart from the table's own
            // columns, which tableName.* also returns, even where those columns are themselves
            // named id, text or pid.
            sql="select "+id+" id1,"+text+" text1,"+pid+" pid1,"+tableName+".* from "+tableName+" #where# ";
        }
        else
        {
            sql="select "+id+" id1,"+text+" text1,"+pid+" pid1,"+tableName+".* from "+tableName+" #where# order by "+pid;
        }
        
        sql=sql.replace("#where#", where);
        
        // 执行查询语句
        DBResult result = ligerDataDao.executeSql(sql);
        
        if (result != null && result.getRows() > 0)
        {
            String[] column_names = result.getColName();
            
            for (int i = 0; i < result.getRows(); i++)
            {
                Map<String, String> map = new HashMap<String, String>();
                
                for (int j = 0; j < column_names.length; j++)
                {
                    // Every returned column, aliases included, is copied under its own name from
                    // the column list read once before the loop.
                    map.put(column_names[j], result.getValue(i, column_names[j]));
                }
                
                // These puts run after the copy, so id, text and pid always hold the aliased
                // values. For example, with id column code, a row with id=5 and code=A ends with
                // id A.
                map.put("id", result.getValue(i, "id1"));
                
                map.put("text", result.getValue(i, "text1"));
                
                map.put("pid", result.getValue(i, "pid1"));             
                
                list.add(map);
            }
        }
        
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataService][getTree]执行结束");
        }
        
        return list;
    }

}
