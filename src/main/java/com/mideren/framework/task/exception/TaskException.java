package com.mideren.framework.task.exception;

import com.mideren.framework.execption.BaseException;

/**
 * 
 * 定时任务模块异常
 * 
 *
 */
public class TaskException extends BaseException
{
    /**
     * 构造函数，指定错误信息
     * @param msg 错误信息
     */
    public TaskException(String msg)
    {
        super(msg);
    }

    
    /**
     * 构造函数，指定错误编号，指定引起的Throwable
     * @param errorcode
     * @param cause
     */
    public TaskException(String errorcode,Throwable cause)
    {
        // Keeps both an error code and the underlying cause.
        super(errorcode,cause);
    }

    /**
     * 构造函数，指定引起的Throwable
     * @param cause
     */
    public TaskException(Throwable cause)
    {
        // Wraps a cause without a separate message.
        super(cause);
    }
}
