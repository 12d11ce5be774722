/*
 * Pool job that runs the ITask held by one TimeTask; the executor calls run() directly, and a
 * TaskException from the task is logged instead of propagating.
 */
package com.mideren.framework.task.impl;

import com.mideren.framework.task.exception.TaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 定时消息线程类 
 * 
 *
 */
public class TaskExecuteThread extends Thread
{
    /**
     *存放日志操作对象 
     */
    private static Log log = LogFactory.getLog(TaskExecuteThread.class);
    
    /**
     *存放定时消息对象 
     */
    private TimeTask theTimeTask;

    /**
     * 构造函数
     * @param ttask TimeTask
     */
    public TaskExecuteThread(TimeTask ttask)
    {
        theTimeTask = ttask;
    }

    /**
     * 运行线程方法
     */
    @Override
    public void run()
    {
        try
        {
            theTimeTask.getTask().run();
        }
        catch (TaskException te)
        {
            log.error(te);
        }
    }
}
