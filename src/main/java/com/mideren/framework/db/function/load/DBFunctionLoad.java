/*
 * Loads database function definitions from XML and registers each one with DBFunctionManager under
 * its key. Given a non-empty map, it takes the JarFile stored under "jarFile" and parses every
 * other map value ending in "xml" as an entry path inside that jar. Given an empty map, it reads
 * dbfunction.xml from the context class loader and then config/dbfunction.xml under
 * FrameStartup.PROJECT_PATH. Every path ends in the static load(Document), which walks the package
 * and function elements. Registration replaces any earlier entry with the same key, so a file read
 * later overrides an earlier one and the project config file wins over the classpath copy.
 */
package com.mideren.framework.db.function.load;

import com.mideren.framework.load.Load;
import com.mideren.framework.startup.FrameStartup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class DBFunctionLoad implements Load {

	private static Log log = LogFactory.getLog(DBFunctionLoad.class);

	/* (non-Javadoc)
	 * @see com.mideren.framework.load.Load#load(java.util.Map)
	 */
	@Override
	public void load(Map map) {
		
		if(log.isDebugEnabled()){
			log.debug("开始加载函数模板信息");
		}
	  
		if (map.size() > 0) {
			// The jar is removed from the map rather than just read, so the loop below sees only
			// file-path values; the caller's map loses that entry.
			JarFile jarFile = (JarFile) map.remove("jarFile");
			if (null == jarFile) { // jar文件对象
				return;
			}
			InputStream is = null;
			ZipEntry zipEntry = null;
			// Keys are ignored and only values are used as entry paths. A value that is not a
			// String fails the cast outside the try and throws ClassCastException out of this
			// method.
			for (Object entry : map.entrySet()) {
				String value = (String) ((Entry) entry).getValue();
				// Only the suffix is checked, so both "a.xml" and "configxml" pass.
				if (!value.endsWith("xml")) {
					continue;
				}
				try {
					zipEntry = jarFile.getEntry(value); // xml配置文件
					// an entry that the jar lacks is skipped. A failure here is logged and the loop
					// moves on, so one bad file does not stop the rest of the jar.
					if (null != zipEntry) {
						if(log.isDebugEnabled()){
							log.debug("开始读取jar包[" + jarFile.getName() + "]配置文件["+value+"]");
						}
						is = jarFile.getInputStream(zipEntry); // xml文件流
						loadFile(is);
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("读取jar包[" + jarFile.getName() + "]配置文件发生异常", e);
					}
				} finally {
					if (null != is) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		else{
			// 1.读取 jar 包
			InputStream is = null;
			try {
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream("dbfunction.xml");
				// A missing classpath resource is skipped without a log message, and the project
				// file below is still read.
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
					log.error(" 加载xframework.jar包里的配置文件dbfunction.xml发生异常", e);
				}
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
	
			// 2.读取 系统配置文件目录
			String filePath = FrameStartup.PROJECT_PATH + "config/dbfunction.xml";
			File file = new File(filePath);
			loadFile(file);
		}
	}

	/**
	 * 读取指定的函数配置文件，并进行解析
	 * @param file
	 */
	private void loadFile(File file) {
		// SAXBuilder在构建document对象时默认不会验证xml文档，
		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		org.jdom2.Document doc = null;
		try {
			doc = builder.build(file);
			load(doc);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析函数模板配置文件发生异常", e);
			}
		}
	}
	
	/**
	 * 读取指定InputStream流的函数配置文件，并进行解析
	 * @param is
	 */
	private void loadFile(InputStream is) {
		// SAXBuilder在构建document对象时默认不会验证xml文档，
		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		org.jdom2.Document doc = null;
		try {
			doc = builder.build(is);
			load(doc);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析SQL模板配置文件发生异常", e);
			}
		}
	}


	/**
	 * 加载配置文件内容，并放入内存
	 * @param doc
	 */
	public static void load(Document doc) {
		// Any exception stops the remaining elements, but functions added before it stay
		// registered.
		try {
			Element rootEl = doc.getRootElement();
			List<Element> list = rootEl.getChildren("package");
			
			String packageName = "";
			// When the root has at least one package element, top-level function elements are not
			// read at all. Root functions are registered under their bare name only when there are
			// no packages.
			if (null == list || list.isEmpty()) {
				list = rootEl.getChildren("function");
				Element functionElement = null;
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					functionElement = (Element) iter.next();
					String name = functionElement.getAttributeValue("name"); // 函数名称
					String classImpl = functionElement.getAttributeValue("classImpl"); // 函数实现类
					DBFunctionManager.addFunction(name, classImpl);
				}
			} else {
				Element packageElement = null;
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					packageElement = (Element) iter.next();
					packageName = packageElement.getAttributeValue("name");// 包名
					List<Element> functionElements = packageElement.getChildren("function");
					Element functionElement = null;
					for (Iterator<Element> ite = functionElements.iterator(); ite.hasNext();) {
						functionElement = ite.next();
						String name = functionElement.getAttributeValue("name"); // 函数名称
						String classImpl = functionElement.getAttributeValue("classImpl"); // 函数实现类
						String key = null;
						// For example, package "str" with function "concat" gives the key
						// "str.concat", while a missing or empty package name keeps the bare
						// "concat".
						if (null != packageName && !"".equals(packageName)) {
							key = new StringBuilder(packageName).append(".").append(name).toString();
						} else {
							key = name;
						}
						DBFunctionManager.addFunction(key, classImpl);
					}
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析函数模板配置文件发生异常", e);
			}
		}
	}

}
