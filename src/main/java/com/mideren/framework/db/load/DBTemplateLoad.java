/*
 * Loads SQL statement templates from XML and registers each one with DBtemplate under its group's
 * tablespace. With a non-empty map, it reads the XML entries named by the map values from the
 * JarFile passed under the key jarFile. With an empty map, it reads dbtemplate/xframework.xml
 * through the context class loader, then every xml file below config/dbtemplate under the project
 * path. Every source ends in the static load(Document), which walks the group and statement
 * elements.
 */
package com.mideren.framework.db.load;

import com.mideren.framework.db.template.DBtemplate;
import com.mideren.framework.load.Load;
import com.mideren.framework.startup.FrameStartup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class DBTemplateLoad implements Load {
	
	private static Log log = LogFactory.getLog(DBTemplateLoad.class);
	
	@SuppressWarnings("unchecked")
	public void load(Map map) {
		
		if(log.isDebugEnabled()){
			log.debug("开始加载SQL模板信息");
		}
		
		if(map.size() > 0){

			// The jarFile key is removed rather than read, so the caller's map loses it and the
			// loop below sees only entry names. A map without this key makes the call do nothing.
			JarFile jarFile = (JarFile)map.remove("jarFile");
			
			if(null == jarFile){
				return;
			}
			
			InputStream is = null;
			
			ZipEntry zipEntry = null;
			
			for(Object entry:map.entrySet()){
				
				// Each value is cast to String. Only names ending in xml are looked up in the jar.
				String value = (String)((Map.Entry)entry).getValue();
				
				if(!value.endsWith("xml")){
					continue;
				}
				
				try {
					zipEntry = jarFile.getEntry(value);
					
					// an entry that the jar lacks is skipped
					if(null != zipEntry){
						if(log.isDebugEnabled()){
							log.debug("开始读取jar包["+jarFile.getName()+"]配置文件["+value+"]");
						}
						is = jarFile.getInputStream(zipEntry);
						loadFile(is);
					}
					
				} catch (Exception e) {
					if(log.isErrorEnabled()){
						log.error("读取jar包["+jarFile.getName()+"]配置文件发生异常",e);
					}
				} finally{
					if(null != is){
						try {
							is.close();
						} catch (Exception e) {
							
						}
					}
				}
			}
			
		}else{
			
			InputStream is = null;
			
			try {
				
				//加载xframework.jar包中的SQL模板配置文件
				is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("dbtemplate/xframework.xml");
				
				if (null != is) {
					SAXBuilder builder = new SAXBuilder();
					Document doc = builder.build(is);
					load(doc);
				}
			
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error(" 加载xframework.jar包里的配置文件dbtemplate/xframework.xml发生异常",e);
				}
			} finally{
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			
			String filePath = FrameStartup.PROJECT_PATH + "config/dbtemplate";

			File file = new File(filePath);

			loadDirectory(file);
		}	
	}

	/**
	 * Walks the tree depth-first. A path that is itself a file is loaded directly.
	 */
	private void loadDirectory(File file) {
		if (file.isFile()) {
			loadFile(file);
		} else {
			File[] fileList = file.listFiles();
			// missing or unreadable directory
			if (fileList == null) {
				return;
			}
			File subFile = null;
			for (int i = 0; i < fileList.length; i++) {
				subFile = fileList[i];
				if (subFile.isFile()) {
					loadFile(subFile);
				} else {
					loadDirectory(subFile);
				}
			}
		}
	}
	
	private void loadFile(InputStream is) {
		
		SAXBuilder builder = new SAXBuilder();
		
		try {
			
			Document doc = builder.build(is);
			
			load(doc);
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析SQL模板配置文件发生异常", e);
			}
		}
	}

	private void loadFile(File subFile) {
		
		// The check is a plain suffix test, so a.xml passes and so does a name like fooxml.
		if (!subFile.getName().endsWith("xml")) {
			return;
		}
		
		SAXBuilder builder = new SAXBuilder();
		
		try {
			
			Document doc = builder.build(subFile);
			
			load(doc);
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析SQL模板配置文件发生异常", e);
			}
		}
	}
	
	/**
	 * Public and static, so an already parsed document can be registered directly. An exception
	 * stops the walk and is logged; statements added before it stay registered.
	 */
	public static void load(Document doc) {
		
		try {
			
			Element rootEl = doc.getRootElement();

			List<Element> groupElements = rootEl.getChildren("group");
			
			String tableSpace = null;

			for (Element groupEl : groupElements) {

				tableSpace = groupEl
						.getAttributeValue("tablespace");

				// A group with a missing or empty tablespace attribute puts its statements under
				// default.
				if (null == tableSpace || "".equals(tableSpace)) {
					tableSpace = "default";
				}
				
				if(log.isDebugEnabled()){
					log.debug("tablespace =["+tableSpace+"]");
				}

                List<Element> statementElements = groupEl.getChildren("statement");

				for (Element statementEl : statementElements) {

					String sqlId = statementEl.getAttributeValue("id");

					String cacheLoadType = statementEl.getAttributeValue("cacheLoadType");

					// The text is trimmed. A statement with no id attribute passes a null sqlId to
					// DBtemplate.
					String sql = statementEl.getText().trim();

					if(log.isDebugEnabled()){
						log.debug("sqlId =["+sqlId+"],SQL=["+sql+"]cacheLoadType=["+cacheLoadType+"]");
					}
					
					DBtemplate.addSqlStr(tableSpace, sqlId, sql,cacheLoadType);
				}
			}
						
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析SQL模板配置文件发生异常", e);
			}
		}
	}
}
