/*
 * Polling scheduler thread: after a 10-second pause it checks every TaskManager entry about once a
 * second and fires those whose configured time matches now. The current minute is formatted as
 * yyyy/MM/dd HH:mm, and each flag compares a different tail of that string with the same tail of
 * the task's time. lastTime records the minute of the last firing, so a one-second loop starts a
 * task at most once per matching minute. Interval tasks instead get their own Timer once.
 */
package com.mideren.framework.task.impl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 定时消息循环处理类 
 * 
 *
 */
public class TaskLoop extends Thread
{
    /**
     * 存入日志操作对象 
     */
    private static Log log = LogFactory.getLog(TaskLoop.class);
    
    @Override
    public void run()
    {
        // 休眠10秒钟
        try
        {
            sleep(10000);
        }
        catch (InterruptedException ie)
        {
            // 不做处理
        }
        
        // This is the live registry map, not a copy, so tasks added later still show up on later
        // passes.
        Map<String,TimeTask> tasklist = TaskManager.getAllTask();
        
        while (true)
        {
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String sysDate = df.format(d); // 当前系统时间
            // The pattern always yields 16 characters, so offsets 5, 8, 11 and 14 start MM, dd, HH
            // and mm.
            int sysDateLength = sysDate.length();

            TimeTask tt = null;
            String curDate = null;
            String planDate = null;

            for (Map.Entry<String,TimeTask> entry : tasklist.entrySet())
            {
                try
                {
                    tt = entry.getValue();

                    // setRunStatus(false) cancels an interval task's Timer and clears lastTime, so
                    // restarting it reaches the TASK_SPACE branch again.
                    if (!tt.isRunStatus())
                    {
                        continue;
                    }

                    String startTime = tt.getTime(); // 任务开始时间
                    int flag = tt.getFlag();

                    switch (flag)
                    {
                        case TaskConstant.TASK_NODATE: // 时间为空

                            // A time shorter than 16 characters throws here and the catch below
                            // logs it; firing needs the whole time to equal the current minute,
                            // and happens once, since lastTime is then set.
                            planDate = startTime.substring(0, sysDateLength);

                            if (startTime.equals(sysDate)
                                && null == tt.getLastTime())
                            {
                                tt.setLastTime(sysDate);

                                TaskExecute.startTask(tt);
                            }

                            break;

                        case TaskConstant.TASK_ANNUALLY: // 时间标识为年
                            // From offset 5 the compared tail is MM/dd HH:mm, so the task fires
                            // yearly on that month, day and minute.
                            curDate = sysDate.substring(5, sysDateLength);

                            planDate = startTime.substring(5, sysDateLength);

                            execTask(curDate, planDate, tt, sysDate, sysDateLength);

                            break;

                        case TaskConstant.TASK_MENSAL: // 时间标识为月
                            curDate = sysDate.substring(8, sysDateLength);

                            planDate = startTime.substring(8, sysDateLength);

                            execTask(curDate, planDate, tt, sysDate, sysDateLength);

                            break;

                        case TaskConstant.TASK_DAY: // 时间标识为天
                            curDate = sysDate.substring(11, sysDateLength);

                            planDate = startTime.substring(11, sysDateLength);

                            execTask(curDate, planDate, tt, sysDate, sysDateLength);

                            break;

                        case TaskConstant.TASK_WEEK: // 时间标识为周
                            // Compares the weekday and "HH:mm", so it matches once a week on the
                            // weekday of the start date.
                            curDate = new SimpleDateFormat("E").format(d) + sysDate.substring(11, sysDateLength);

                            // startTime must parse in the full yyyy/MM/dd HH:mm pattern; a
                            // ParseException reaches the catch below and is logged.
                            planDate = new SimpleDateFormat("E").format(df.parse(startTime)) + startTime.substring(11, sysDateLength);

                            execTask(curDate, planDate, tt, sysDate, sysDateLength);

                            break;

                        case TaskConstant.TASK_HOUR: // 时间标识为小时

                            curDate = sysDate.substring(14, sysDateLength);

                            planDate = startTime.substring(14, sysDateLength);

                            execTask(curDate, planDate, tt, sysDate, sysDateLength);

                            break;

                        case TaskConstant.TASK_SPACE: // 按时间间隔

                            // The Timer is created only while lastTime is null; afterwards it
                            // keeps running the task on its own, so this branch does nothing more.
                            if (null == tt.getLastTime())
                            {
                                int time = 0;

                                try
                                {
                                    time = Integer.parseInt(tt.getTime());
                                }
                                catch (NumberFormatException e)
                                {
                                    log.error(e);
                                }

                                // A non-numeric time leaves 0, which schedule rejects; the
                                // exception reaches the catch below before lastTime is set, so the
                                // next pass tries again.
                                Timer timer = TaskExecute.startTask(tt.getName(), tt.getTask(), time);

                                tt.setLastTime(sysDate);

                                tt.setTimer(timer);
                            }

                            break;

                        case TaskConstant.TASK_ONCE:

                            // 单次
                            if (null == tt.getLastTime())
                            {
                                // lastTime is set before the job is queued, so later passes never
                                // start it again.
                                tt.setLastTime(sysDate);

                                TaskExecute.startTask(tt);
                            }

                            break;

                        default:
                            if (log.isErrorEnabled())
                            {
                                log.error("定时任务[" + tt.getName() + "]" + "flag=["
                                            + flag + "]任务类型配置错误");
                            }

                            break;
                    }
                }
                catch (Exception e)
                {
                    if (log.isErrorEnabled())
                    {
                        // A failing task is logged and the loop goes on to the next entry.
                        log.error("定时任务[" + tt.getName() + "]执行发生错误", e);
                    }
                }
            }

            try
            {
                // At one pass per second each minute is seen about 60 times, which is why execTask
                // checks lastTime.
                this.sleep(1000); // 检查任务的间隔时间为1秒钟
            }
            catch (InterruptedException ie)
            {
                // 不做处理
            }
        }
    }

    /**
     * 任务执行操作
     * @param curDate 当前时间
     * @param planDate 计划时间
     * @param tt TimeTask
     * @param sysDate 系统时间
     * @param sysDateLength 系统时间长度
     */
    private void execTask(String curDate,String planDate,TimeTask tt,String sysDate,int sysDateLength)
    {
        // Fires on a match unless the last firing fell in the same yyyy/MM/dd HH:mm minute; a DAY
        // task runs on the first pass that matches its HH:mm, and the other passes in that minute
        // find an equal lastTime and skip it.
        if (curDate.equals(planDate))
        {
            if (null == tt.getLastTime())
            {
                tt.setLastTime(sysDate);

                TaskExecute.startTask(tt);
            }
            else
            {
                String lastTime = tt.getLastTime().substring(0, sysDateLength);

                curDate = sysDate.substring(0, sysDateLength);

                if (!curDate.equals(lastTime))
                {
                    tt.setLastTime(sysDate);

                    TaskExecute.startTask(tt);
                }
            }
        }
    }
}
