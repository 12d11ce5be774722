package com.mideren.framework.task.impl;

import com.mideren.framework.task.ITask;

import java.util.Timer;

/**
 * 
 * 描述: 定时消息类
 * 
 *
 */
public class TimeTask
{
    /**
     * 定时消息名称
     */
    private String name;

    /**
     * 定时消息
     */
    private ITask task;

    /**
     * 消息时间类型
     */
    private String time;

    /**
     * 标识
     */
    private int flag;
    
    /**
     * 最大事件
     */
    private int maxTime;
    
    /**
     * 上次执行时间
     */
    private String lastTime;
    
    /**
     * 是否运行
     */
    private boolean runStatus = true;
    
    /**
     * 执行定时器
     */
    private Timer timer;

    /**
     * 对于Time Task进行有参实例化
     * @param strName 名称
     * @param task 定时消息
     * @param strTime 消息时间
     * @param intFlag 标识
     */
    public TimeTask(String strName,
                    ITask task,
                    String strTime,
                    int intFlag)
    {
        this.name = strName;

        this.task = task;

        this.time = strTime;

        this.flag = intFlag;
    }

    /**
     * 对于Time task进行无参实例化
     */
    public TimeTask()
    {
    }

    /**
     * 设置定时消息名称
     * @param strName String
     */
    public void setName(String strName)
    {
        name = strName;
    }

    /**
     * 获取定时消息名称
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * 设置定时消息
     * @param task ITask
     */
    public void setTask(ITask task)
    {
        this.task = task;
    }

    /**
     * 设置定时消息
     * @param clsname String
     * @throws ClassNotFoundException 定时任务找不到
     */
    public void setTaskStr(String clsname) throws ClassNotFoundException
    {
        try
        {
            // Needs a public no-argument constructor. Any failure, including a class that is not
            // an ITask, becomes a ClassNotFoundException carrying only the class name.
            task = (ITask)(Class.forName(clsname)).newInstance();
        }
        catch (Exception e)
        {
            throw new ClassNotFoundException(clsname);
        }
    }

    /**
     * 获取定时消息
     * @return ITask
     */
    public ITask getTask()
    {
        return this.task;
    }

    /**
     * 设置消息时间
     * @param strTime String
     */
    public void setTime(String strTime)
    {
        // A "yyyy/MM/dd HH:mm" start time for scheduled types, or a period in milliseconds for
        // TASK_SPACE.
        time = strTime;
    }

    /**
     * 获取消息时间
     * @return String
     */
    public String getTime()
    {
        return time;
    }

    /**
     * 设置消息标识
     * @param strFlag String
     */
    public void setFlagStr(String strFlag)
    {
        // Throws NumberFormatException for non-numeric input. Values outside TaskConstant are
        // logged by TaskLoop as misconfigured on every scan.
        flag = Integer.parseInt(strFlag);
    }

    /**
     * 设置消息标识
     * @param intFlag int
     */
    public void setFlag(int intFlag)
    {
        flag = intFlag;
    }

    /**
     * 获取消息标识
     * @return int
     */
    public int getFlag()
    {
        return flag;
    }

    /**
     * 获取最大事件
     * @return int
     */
    public int getMaxTime()
    {
        return maxTime;
    }

    /**
     * 设置最大时间
     * @param maxTime int
     */
    public void setMaxTime(int maxTime)
    {
        this.maxTime = maxTime;
    }
    
    /**
     * 获取最新时间
     * @return String
     */
    public String getLastTime()
    {
        return lastTime;
    }
    
    /**
     * 设置最新时间
     * @param lastTime String
     */
    public void setLastTime(String lastTime)
    {
        // Holds the "yyyy/MM/dd HH:mm" minute of the last firing; null means not yet fired.
        this.lastTime = lastTime;
    }
    
    /**
     * 是否执行
     * @return boolean
     */
    public boolean isRunStatus()
    {
        return runStatus;
    }
    
    /**
     * 设置是否执行
     * @param runStatus boolean
     */
    public void setRunStatus(boolean runStatus)
    {
        // Stopping cancels an interval task's Timer and clears lastTime, so TaskLoop schedules a
        // fresh Timer once the task runs again. Tasks without a Timer keep their lastTime.
        this.runStatus = runStatus;
        
        if (!runStatus)
        {
            if (null != timer)
            {
                timer.cancel();
                
                timer = null;
                
                lastTime = null;
            }
        }
    }
    
    /**
     * 获取定时器
     * @return Timer
     */
    public Timer getTimer()
    {
        return timer;
    }
    
    /**
     * 设置定时器
     * @param timer Timer
     */
    public void setTimer(Timer timer)
    {
        this.timer = timer;
    }
}
