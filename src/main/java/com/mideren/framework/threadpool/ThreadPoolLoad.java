/*
 * Reads pool definitions from two XML sources in turn and registers each pool with
 * ThreadPoolFactory. The first is threadPool.xml on the context class path. The second is the file
 * named by the load map's file_path entry, or config/threadPool.xml under the project path when
 * that entry is absent. Both documents go through the static load(Document), which reads each pool
 * element's name, max-size and flag attributes. Because registration replaces by name, a pool in
 * the file overrides one of the same name from the class path.
 */
package com.mideren.framework.threadpool;

import com.mideren.framework.load.Load;
import com.mideren.framework.startup.FrameStartup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 *启动线程池任务描述
 *可通过参数file_path指定线程池配置文件路径
 */
public class ThreadPoolLoad implements Load{

	private static Log log = LogFactory.getLog(ThreadPoolLoad.class);
	/* 
	 * 加载启动的线程池
	 * @see com.mideren.framework.load.Load#load(java.util.Map)
	 */
	@Override
	public void load(Map map) {
		if(log.isInfoEnabled()){   
			log.info("ThreadPollLoad启动开始");
		}
		//1.先加载框架的内的线程池
		InputStream is = null;
		// A missing class path resource gives a null stream and is skipped silently; parse errors
		// are logged, and the file step still runs.
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("threadPool.xml");
			if(null != is){
				SAXBuilder builder = new SAXBuilder();
				// Turning off external general and parameter entities stops the parser from
				// pulling in outside content named in the XML.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = builder.build(is);
				load(doc);
			}
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error(" 加载xframework.jar包里的配置文件threadpool.xml发生异常" , e);
			}
		} finally {
			try {
				if(null != is)
					is.close();
			} catch (IOException e) {
			}
		}
		
		//2.启动配置文件，如果有则用，否则记录异常
		String file_path = FrameStartup.PROJECT_PATH + "config/threadPool.xml";
		// The map must not be null; a file_path entry replaces the default path entirely.
		if(map.containsKey("file_path")){
			file_path = (String)map.get("file_path");
		}
		if(log.isDebugEnabled()){
			log.debug("file_path =["+file_path+"]");
		}
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		try {
			doc = builder.build(new File(file_path));
			load(doc);
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("解析threadpool配置文件发生异常", e);
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	public static void load(Document doc){
		// A single try surrounds the whole loop, so one failing pool (flag "1" with max-size "x",
		// say) ends the loop and later pools are not added.
		try {
			Element rootEl = doc.getRootElement();
			List<Element> list = rootEl.getChildren("pool");
			for(Element el:list){
				String name = el.getAttributeValue("name");
				String maxSize = el.getAttributeValue("max-size");
				String flag = el.getAttributeValue("flag");
				ThreadPoolFactory.addExecutor(name, maxSize,flag);
			}
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("解析threadpool配置文件发生异常", e);
			}
		}
	}

}
