/*
 * Reads the configuration XML files packed inside each jar of a directory and hands each parsed
 * Document to the loader for that file: StartLoad, TaskLoad, SystemParameterLoad, DBFunctionLoad,
 * DBTemplateLoad or ThreadPoolLoad. One SAXBuilder is shared across all jars. Entries are looked
 * up at the jar root by exact name, and a missing entry is simply skipped. Streams and the jar are
 * closed in a finally block after each jar.
 */
package com.mideren.framework.startup;

import com.mideren.framework.db.function.load.DBFunctionLoad;
import com.mideren.framework.db.load.DBTemplateLoad;
import com.mideren.framework.load.StartLoad;
import com.mideren.framework.parameter.SystemParameterLoad;
import com.mideren.framework.task.load.TaskLoad;
import com.mideren.framework.threadpool.ThreadPoolLoad;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

public class ComponentLoad {

	private static Log log = LogFactory.getLog(ComponentLoad.class);

	/**
	 * The part of the path after the last separator, so "C:\a\b.jar" or "/a/b.jar" gives "b.jar".
	 */
	public static String getFileNameByFilePath (String path){
		// Pattern.quote is needed because on Windows the separator is a backslash, which unquoted
		// is an incomplete regex escape.
		String[] p = path.split(Pattern.quote(File.separator));
		// split drops trailing empty strings, so "a/b/" gives "b", and an empty path gives "".
		return p[p.length-1];
	}
	
	/**
	 * Reads config entries from each jar in lib in a fixed order: load, task, parameters,
	 * dbfunction, dbtemplate, threadpool, so that the jar's templates find its functions. A failure
	 * in one jar is logged and the next jar is still read.
	 */
	public static void Loader(String lib) {
		if(log.isDebugEnabled()){
			log.debug("开始加载业务插件jar包[加载WEB-INFO/lib下的jar包配置文件]");
		}
		try {
			File lib_dir = new File(lib);
			// A missing directory loads nothing and logs nothing; a path that names a file makes
			// listFiles return null, which the outer catch logs.
			if (lib_dir.exists()) {
				File[] jars = lib_dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});

				// Declared outside the loop so that the finally block can reach and close them.
				JarFile jarFile = null;
				InputStream input = null;
				InputStream input2 = null;
				InputStream input3 = null;
				InputStream input4 = null;
				InputStream input5 = null;
				InputStream input6 = null;

				Document doc = null;
				ZipEntry entry = null;
				SAXBuilder builder = new SAXBuilder();
				// External entities and external DTD loading are turned off, so parsing an entry
				// reads no other file or URL.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				for (int i = 0; i < jars.length; i++) {
					try {
						jarFile = new JarFile(jars[i].getPath());
						String tempFileName = getFileNameByFilePath(jarFile.getName());
						if(log.isDebugEnabled()){
							log.debug("jar file name =["+tempFileName+"]");
						}
						
						
						// Any jar whose name contains "xframework" is skipped, such as
						// FrameStartup's default xframework2.0.jar; FrameStartup reads a
						// class-path load.xml itself.
						if(tempFileName.indexOf("xframework")>-1){
							continue;
						}
						
						entry = jarFile.getEntry("load.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]load.xml配置文件");
							}
							input = jarFile.getInputStream(entry);
							doc = builder.build(input);
							// Only StartLoad also receives the open jar; the finally block below
							// closes it, so StartLoad cannot keep it for later use.
							StartLoad.load(doc,jarFile);
						}
						entry = jarFile.getEntry("task.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]task.xml配置文件");
							}
							input2 = jarFile.getInputStream(entry);
							doc = builder.build(input2);
							TaskLoad.load(doc);
						}
						entry = jarFile.getEntry("parameters.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]parameters.xml配置文件");
							}
							input3 = jarFile.getInputStream(entry);
							doc = builder.build(input3);
							SystemParameterLoad.load(doc);
						}
						entry = jarFile.getEntry("dbfunction.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]dbfunction.xml配置文件");
							}
							input6 = jarFile.getInputStream(entry);
							doc = builder.build(input6);
							DBFunctionLoad.load(doc);
						}
						entry = jarFile.getEntry("dbtemplate.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]dbtemplate.xml配置文件");
							}
							input4 = jarFile.getInputStream(entry);
							doc = builder.build(input4);
							DBTemplateLoad.load(doc);
						}
						entry = jarFile.getEntry("threadpool.xml");
						if (null != entry) {
							if(log.isDebugEnabled()){
								log.debug("开始读取jar包["+jarFile.getName()+"]threadpool.xml配置文件");
							}
							input5 = jarFile.getInputStream(entry);
							doc = builder.build(input5);
							ThreadPoolLoad.load(doc);
						}
					} catch (Exception e) {
						if(log.isErrorEnabled()){
							log.error("读取jar包["+jars[i].getPath()+"]配置文件发生异常",e);
						}
					}finally{
						if(null != input){
							try{input.close();}catch(Exception e){}
						}
						if(null != input2){
							try{input2.close();}catch(Exception e){}
						}
						if(null != input3){
							try{input3.close();}catch(Exception e){}
						}
						if(null != input4){
							try{input4.close();}catch(Exception e){}
						}
						if(null != input5){
							try{input5.close();}catch(Exception e){}
						}
						if(null != input6){
							try{input6.close();}catch(Exception e){}
						}
						if(null != jarFile){
							try{jarFile.close();}catch(Exception e){}
						}
					}
				}
			}
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("组件[ComponentLoad][loader]执行异常",e);
			}
		}
	}
}
