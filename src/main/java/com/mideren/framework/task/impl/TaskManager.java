/*
 * Process-wide registry of TimeTask entries keyed by name, held in one static LinkedHashMap so
 * TaskLoop visits them in insertion order. Starting and stopping only change each entry's run
 * status. TaskLoop and the Timer ticks read that status, and stopping also cancels an interval
 * task's Timer through TimeTask.setRunStatus.
 */
package com.mideren.framework.task.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述: 定时消息管理类 
 * 
 *
 */
public class TaskManager extends Thread
{
    /**
    * 任务集合
    */
    private static Map<String,TimeTask> tasklist = new LinkedHashMap<String,TimeTask>();

    /**
     * 获取所有定时消息
     * @return Map 任务集合
     */
    public static Map<String,TimeTask> getAllTask()
    {
        // Returns the map itself, so callers see and can change the live registry.
        return tasklist;
    }

    /**
     * 增加定时消息
     * @param taskName 定时消息名称
     * @param task 定时消息
     */
    public static void addTask(String taskName, TimeTask task)
    {
        // Adding under an existing name replaces the earlier entry.
        tasklist.put(taskName, task);
    }
    
    /**
     * 移除定时消息
     * @param taskName String
     */
    public static void removeTask(String taskName)
    {
        // Stopping the entry first cancels any interval Timer it owns; removal alone does not
        // touch it.
        tasklist.remove(taskName);
    }
    
    /**
     * 启动定时消息
     * @param taskName String
     */
    public static void startTask(String taskName)
    {
        TimeTask task = tasklist.get(taskName);
        if (null != task)
        {
            // Unknown names are ignored; setting true schedules nothing by itself, and TaskLoop
            // picks the entry up on its next pass.
            task.setRunStatus(true);
        }
    }

    /**
     * 停止定时消息
     * @param taskName String
     */
    public static void stopTask(String taskName)
    {
        TimeTask task = tasklist.get(taskName);
        if (null != task)
        {
            task.setRunStatus(false);
        }
    }
    
    /**
     * 停止全部定时消息
     */
    public static void stopAllTask()
    {
        for (Map.Entry<String,TimeTask> entry:tasklist.entrySet())
        {
            TimeTask tt = entry.getValue();
            
            tt.setRunStatus(false);
        }
    }
    
    /**
     * 启动全部定时消息
     */
    public static void startAllTask()
    {
        for (Map.Entry<String,TimeTask> entry:tasklist.entrySet())
        {
            TimeTask tt = entry.getValue();
            
            tt.setRunStatus(true);
        }
    }
    
    /**
     * 根据定时消息名称获取消息
     * @param taskName
     * @return
     */
    public static TimeTask getTask(String taskName)
    {
        return tasklist.get(taskName);
    }
}
