/*
 * Startup component that reads task definitions from XML, builds a TimeTask for each and registers
 * it in TaskManager, then starts the TaskLoop polling thread. Definitions are read first from
 * task.xml on the context class path, if present, then from a file path. Entries from the file
 * replace entries with the same key from the class path. TaskLoop starts only when the file
 * document parses; otherwise the failure is logged and no loop runs.
 */
package com.mideren.framework.task.load;

import com.mideren.framework.load.Load;
import com.mideren.framework.startup.FrameStartup;
import com.mideren.framework.task.impl.TaskLoop;
import com.mideren.framework.task.impl.TaskManager;
import com.mideren.framework.task.impl.TimeTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * 
 *定时任务启动组件类
 */
public class TaskLoad implements Load
{
    /**
     * 存入日志
     */
    private static Log log = LogFactory.getLog(TaskLoad.class);
    
    @Override
    public void load(Map map)
    {
        if (log.isInfoEnabled()) {
            log.info("TaskLoad启动开始");
        }
        InputStream is = null;
        try {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream("task.xml");
            // getResourceAsStream returns null when the resource is absent, and then this step is
            // skipped without error.
            if (null != is) {
                SAXBuilder builder = new SAXBuilder();
                // 不解析外部实体
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(is);
                load(doc);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(" 加载xframework.jar包里的配置文件task.xml发生异常", e);
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                }
                catch (IOException e) {}
            }
        }
        
        // The default is PROJECT_PATH followed by config/task.xml, and a file_path entry in map
        // overrides it; map must not be null.
        String file_path = FrameStartup.PROJECT_PATH + "config/task.xml";//定时任务配置文件路径
        if(map.containsKey("file_path"))
        {
            file_path = (String)map.get("file_path");
        }
        
        if (log.isDebugEnabled()) {
            log.debug("file_path ="+"[" + file_path + "]");
        }
        
        SAXBuilder builder = new SAXBuilder();
        // 不解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        try
        {
            Document doc = builder.build(new File(file_path));
            
            load(doc);
            
            // Reached only if the file parses; each call starts a new TaskLoop.
            new TaskLoop().start();
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled()) {
                log.error("组件[TaskLoad]解析task配置文件发生异常", e);
            }
        }
    }
    
    /**
     * The catch is outside both loops, so any exception stops the whole document: tasks read
     * before it stay registered and the rest are skipped.
     */
    public static void load(Document doc) {
        try {
            Element rootEl = doc.getRootElement();
            List<Element> list = rootEl.getChildren("group");
            for (Element el : list) {
                String tableSpace = el.getAttributeValue("tableSpace");
                if(null == tableSpace || "".equals(tableSpace))
                {
                    // Groups without a tableSpace use default, which becomes the prefix of the
                    // registry key.
                    tableSpace = "default";
                    
                }
                
                List<Element> list2 = el.getChildren("task");
                for (Element e2 : list2) {
                    String name = e2.getAttributeValue("name");
                    String taskClass = e2.getAttributeValue("class");
                    String flag = e2.getAttributeValue("flag");
                    String time = e2.getChildText("timedesc");
                    // timeslice is read only when timedesc is absent or empty.
                    if (time == null || "".equals(time)) {
                        time = e2.getChildText("timeslice");
                    }
                    Map conf = new HashMap();
                    List<Element> list3 = e2.getChildren("attribute");
                    for (Element e3 : list3) {
                        // Keys are upper-cased to match AbstractTask.getAttribute; a missing key
                        // attribute throws and aborts the load.
                        String key = e3.getAttributeValue("key").toUpperCase();
                        String value = e3.getAttributeValue("value");
                        conf.put(key, value);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("tableSpace="+"["+tableSpace+"]"+"taskname =" + "[" + name + "]" + "class=" + "["
                                + taskClass + "]" + "flag=" + "[" + flag + "]"
                                + "time=" + "[" + time + "]");
                    }
                    TimeTask task = new TimeTask();
                    task.setName(name);
                    // A missing or non-numeric flag throws NumberFormatException and aborts the
                    // rest.
                    task.setFlag(Integer.parseInt(flag));
                    // The class must implement ITask and be instantiable with no arguments; any
                    // failure is rethrown as ClassNotFoundException.
                    task.setTaskStr(taskClass);
                    if (null != time && !"".equals(time)) {
                        task.setTime(time);
                    }
                    task.getTask().setAttribute(conf);
                    
                    // The key joins tableSpace and name with nothing between them, so tableSpace
                    // default and name report give defaultreport; a duplicate key replaces the
                    // earlier task.
                    TaskManager.addTask(tableSpace+name,task);
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("解析task配置文件发生异常", e);
            }
        }
    }
}
