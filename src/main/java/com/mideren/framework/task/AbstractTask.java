/*
 * Base for ITask implementations that keeps a start/stop flag and a configuration map, leaving
 * run() to subclasses; start and stop only flip the flag that detect reports.
 */
package com.mideren.framework.task;

import java.util.Map;

/**
 * 
 * 抽象类实现ITask接口 
 * 
 *
 */
public abstract class AbstractTask implements ITask
{
    /**
     * 任务是否执行
     */
    private boolean runStatus = true;
    
    /**
     * 相关属性
     */
    private Map attribute;
    
    /**
     * 根据key获取value值
     * @param key String
     * @return String
     */
    public String getAttribute(String key)
    {
        // Keys are upper-cased before the lookup, matching TaskLoad, which stores attribute keys
        // upper-cased; setAttribute must have been called first.
        return (String)attribute.get(key.toUpperCase());
    }
    
    /**
     * 设置属性值
     * @param attribute Map
     */
    public void setAttribute(Map attribute)
    {
        this.attribute = attribute;
    }
    
    public boolean detect()
    {
        return runStatus;
    }
    
    public boolean start()
    {
        runStatus = true;
        return runStatus;
    }

    public boolean stop()
    {
        runStatus = false;
        return runStatus;
    }
}
