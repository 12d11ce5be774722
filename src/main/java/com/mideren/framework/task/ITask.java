package com.mideren.framework.task;

import com.mideren.framework.task.exception.TaskException;

import java.util.Map;

/**
 * 定时任务接口
 *
 */
public interface ITask
{
    /**
     * 任务
     * @throws TaskException
     */
    void run() throws TaskException;
    
    /**
     * 启动任务
     * @return 启动成功,返回true
     */
    boolean start();
    
    /**
     * 停止任务
     * @return 停止成功，返回true;否则返回false
     */
    boolean stop();
    
    /**
     * 检测任务是否启动
     * @return 如果任务运行，返回true;否则返回false
     */
    boolean detect();
    
    /**
     * 获取value
    * @param key key
    * @return value
     */
    String getAttribute(String key);
    
    /**
     * 设置key和value
    * @param map keyvalue
     */
    void setAttribute(Map map);
}
