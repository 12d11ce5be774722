package com.mideren.framework.task.impl;

/**
 *定时消息常量类
 *
 */
public class TaskConstant
{
    /**
     * 任务为空
     */
    public static final int TASK_NODATE = 0;
    
    /**
     * 任务为年
     */
    public static final int TASK_ANNUALLY = 1;
    
    /**
     * 任务为月
     */
    public static final int TASK_MENSAL = 2;
    
    /**
     * 任务为天
     */
    public static final int TASK_DAY = 3;
    
    /**
     * 任务为周
     */
    public static final int TASK_WEEK = 4;
    
    /**
     * 任务为小时
     */
    public static final int TASK_HOUR = 5;
    
    /**
     * 任务为时间间隔
     */
    public static final int TASK_SPACE = 6;
    
    /**
     * 任务为单次
     */
    public static final int TASK_ONCE = 7;
}
