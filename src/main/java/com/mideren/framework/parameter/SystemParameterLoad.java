/*
 * Fills SystemParameter from two parameters.xml files: first the one on the context class path,
 * then the project file, whose values overwrite any with the same table space and name. Each file
 * holds group elements with an optional tableSpace attribute and param children with name and
 * value attributes. Both files are parsed with external entities turned off, and any failure is
 * logged and skipped, so startup goes on.
 */
package com.mideren.framework.parameter;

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

public class SystemParameterLoad implements Load {

	private static Log log = LogFactory.getLog(SystemParameterLoad.class);

	@Override
	public void load(Map map) {
		if (log.isInfoEnabled()) {
			log.info("SystemParameters启动开始");
		}
		// 加载systemparameter
		InputStream is = null;
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("parameters.xml");
			// A missing class path file is not an error; only the project file is then read.
			if (null != is) {
				SAXBuilder builder = new SAXBuilder();
				disableExternalEntities(builder);
				Document doc = builder.build(is);
				load(doc);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(" 加载xframework.jar包里的配置文件parameters.xml发生异常",e);
			}
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) { }
			}
		}

		String file_path = FrameStartup.PROJECT_PATH + "config/parameters.xml";
		// A file_path entry in the map replaces the default path under the project root.
		if (map.containsKey("file_path")) {
			file_path = (String) map.get("file_path");
		}
		if (log.isDebugEnabled()) {
			log.debug("systemparameters_path =[" + file_path + "]");
		}
		SAXBuilder builder = new SAXBuilder();
		disableExternalEntities(builder);
		try {
			Document doc = builder.build(new File(file_path));
			load(doc);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析SystemParameters配置文件发生异常", e);
			}
		}
	}

	// 禁止解析外部实体
	private static void disableExternalEntities(SAXBuilder builder) {
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	public static void load(Document doc) {
		// An exception stops the loop, but parameters set before it stay.
		try {
			// 获取所有group元素
			Element rootEl = doc.getRootElement();
			List<Element> groups = rootEl.getChildren("group");
			String tableSpace = null;
			for (Element el : groups) {
				tableSpace = el.getAttributeValue("tableSpace");
				// Groups whose tableSpace is missing or empty go to default, the space that the
				// one-argument getParameter reads.
				if (null == tableSpace || "".equals(tableSpace)) {
					tableSpace = "default";
				}
				List<Element> paramList = el.getChildren("param");
				for (Element paramEl : paramList) {
					String name = paramEl.getAttributeValue("name");
					String value = paramEl.getAttributeValue("value");
					SystemParameter.getInstance().setParameter(tableSpace, name, value);
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析Parameters配置文件发生异常", e);
			}
		}
	}

}
