/*
 * Reads an XML configuration of item elements and runs each one as a Load component; each item
 * names a class and has key/value attribute children, which become that component's map. The
 * file-name entry point parses the file with external entities turned off and passes the document
 * on. The two document entry points differ only in that one also puts the given JarFile into each
 * map under "jarFile". An error inside one component is logged and the loop goes on to the next
 * item, while a document error stops the whole run.
 */
package com.mideren.framework.load;

import com.mideren.framework.utils.ClassFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class StartLoad {
	
	private static Log log = LogFactory.getLog(StartLoad.class);
	
	/**
	 * 解析xml文档，并实例配置文件中设置的组件类
	 * @param doc
	 */
	public static void load(Document doc){

		try{
			Element rootEl = doc.getRootElement();
			List<Element> list = rootEl.getChildren("item");
			for(Element el:list){
				String className = el.getAttributeValue("class");
				// Each item gets a fresh map, so pairs never carry over between components; a
				// repeated key keeps its last value.
				Map conf = new HashMap();
				List<Element> list2=el.getChildren("attribute");
				for(Element el2:list2){
					String key = el2.getAttributeValue("key");
					String value = el2.getAttributeValue("value");
					conf.put(key, value);
				}
				
				// A null instance from ClassFactory skips the item without a log entry.
				Load load = (Load)ClassFactory.getInstance(className);
				if(load!=null)
				{
					try{
						load.load(conf);
					}catch (Exception e) {
						if (log.isErrorEnabled()) {
						    log.error("执行组件["+className+"]发生异常", e);
						}
					}
				}
			}
		}catch (Exception e) { 
			if (log.isErrorEnabled()) {
			    log.error("StartLoad启动发生异常", e);
			}
		}		
	}
	
	/**
	 * 解析xml文档，并实例配置文件中设置的组件类
	 * @param doc
	 * @param jarFile
	 */
	public static void load(Document doc,JarFile jarFile){
		try{
			Element rootEl = doc.getRootElement();
			List<Element> list = rootEl.getChildren("item");
			for(Element el:list){
				String className = el.getAttributeValue("class");
				Map conf = new HashMap();
				List<Element> list2=el.getChildren("attribute");
				for(Element el2:list2){
					String key = el2.getAttributeValue("key");
					String value = el2.getAttributeValue("value");
					conf.put(key, value);
				}
				//放入jarFile
				conf.put("jarFile", jarFile);
				
				Load load = (Load)ClassFactory.getInstance(className);
				if(load!=null)
				{
					try{
						load.load(conf);
					}catch (Exception e) {
						if (log.isErrorEnabled()) {
						    log.error("执行组件["+className+"]发生异常", e);
						}
					}
				}	
			}	
		}catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("StartLoad启动发生异常", e);
			} 
		}		
		
	}
	
	/**
	 * 读取配置文件，并解析
	 * @param fileName
	 */
	public static void load(String fileName){
		SAXBuilder builder = new SAXBuilder();
		//禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// If building fails, doc stays null; load(doc) then throws on getRootElement inside its
		// own try, so the failure ends as one more logged error.
		Document doc=null;
		
		try{
			doc = builder.build(new File(fileName));
		}catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("加载load.xml配置文件发生异常", e);
			} 
		}		
		load(doc);
	}
}
