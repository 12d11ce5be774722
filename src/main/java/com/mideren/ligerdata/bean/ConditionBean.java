/*
 * Carries the query setup for a dropdown or tree component: three column names, a table name and a
 * list of where rules, as plain fields with getters and setters and no checks.
 */
package com.mideren.ligerdata.bean;

import java.util.List;
import java.util.Map;

/**
 * 下拉框及树组件的查询条件: columns, table and where rules of op, field, value and type
 */
public class ConditionBean
{
    private String id;
    
    private String text;
    
    private String pid;
    
    private String table;
    
    private List<Map<String, String>> where;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        this.pid = pid;
    }

    public String getTable()
    {
        return table;
    }

    public void setTable(String table)
    {
        this.table = table;
    }

    public List<Map<String, String>> getWhere()
    {
        return where;
    }

    /**
     * The list is stored as passed, not copied, so the caller's later changes show through the
     * getter.
     */
    public void setWhere(List<Map<String, String>> where)
    {
        this.where = where;
    }
}
