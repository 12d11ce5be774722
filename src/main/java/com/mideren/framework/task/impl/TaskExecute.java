/*
 * Runs ITask jobs three ways. A registered TimeTask is wrapped in a TaskExecuteThread and handed
 * to the pool named "task". A bare ITask runs on the caller's thread. A periodic ITask gets its
 * own Timer, and on each tick that Timer checks TaskManager so that a stopped registered entry
 * skips the run.
 */
package com.mideren.framework.task.impl;

import com.mideren.framework.task.ITask;
import com.mideren.framework.task.exception.TaskException;
import com.mideren.framework.threadpool.ThreadPoolFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 描述:定时消息执行处理类 
 * 
 *
 */
public class TaskExecute
{
    /**
     * 日志操作对象
     */
    private static Log log = LogFactory.getLog(TaskExecute.class);

    /**
     * 执行队列中某个定时消息的方法
     * @param tt TimeTask
     */
    public static void startTask(TimeTask tt)
    {
        try
        {
            TaskExecuteThread taskthread = new TaskExecuteThread(tt);

            // The job runs later on a pool thread and this method returns at once; a TaskException
            // from this block is only logged.
            ThreadPoolFactory.getExecutor("task").execute(taskthread);
        }
        catch (TaskException te)
        {
            log.error(te);
        }
    }

    /**
     * 执行单个定时消息的方法
     * @param task ITask
     */
    public static void startTask(ITask task)
    {
        try
        {
            task.run();
        }
        catch (TaskException te)
        {
            log.error(te);
        }
    }

    /**
     * 启动单个定时消息
     * @param task ITask
     * @param time 时间
     */
    public static void startTask(ITask task, int time)
    {
        // A null name means each tick finds no registry entry, unless one is stored under the null
        // key, so the job runs on every tick until the Timer is cancelled.
        startTask(null, task, time);
    }

    /**
     * 执行定时消息方法
     * @param name 定时消息名称
     * @param task ITask
     * @param time int
     * @return Timer
     */
    public static Timer startTask(String name, ITask task, int time)
    {
        Timer timer = new Timer();

        class MyTimerTask extends TimerTask
        {
            private ITask innerTask = null;
            
            private String taskName;

            @Override
            public void run()
            {
                try
                {
                    TimeTask task = TaskManager.getTask(taskName);
                    
                    // An unknown name does not block the run; only a registered entry whose run
                    // status is false skips this tick.
                    if (null != task)
                    {
                        if (!task.isRunStatus())
                        {
                            return;
                        }
                    }
                    
                    innerTask.run();
                }
                // any exception is caught, so that the Timer's thread runs the next tick
                catch (RuntimeException te)
                {
                    TaskExecute.log.error(te);
                }
            }

            MyTimerTask(ITask task, String name)
            {
                this.innerTask = task;
                this.taskName = name;
            }
        }
        ;

        try
        {
            // The first run is immediate, then it repeats with fixed-delay timing every time
            // milliseconds; a period of zero or less makes schedule throw
            // IllegalArgumentException.
            timer.schedule(new MyTimerTask(task,name), 0, time);
        }
        catch (IllegalArgumentException e)
        {
            // a Timer that runs nothing ends its thread
            timer.cancel();
            throw e;
        }

        // The caller owns the returned Timer and must cancel it to end its thread.
        return timer;
    }
}
