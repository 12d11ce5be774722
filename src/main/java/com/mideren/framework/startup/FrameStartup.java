/*
 * Servlet created when the web application starts (loadOnStartup 1) that runs the framework
 * startup. It works out PROJECT_PATH and adds the decrypted plugin jars to the context class
 * loader. It then applies a class-path load.xml, then the project's load.xml file, then the config
 * files inside each jar of WEB-INF/lib. online runs the same loads outside a container, from a
 * PROJECT_PATH set beforehand and without the plugin step.
 */
package com.mideren.framework.startup;

import com.mideren.framework.load.StartLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

@WebServlet(loadOnStartup = 1, name = "FrameStartup", value = { "/FrameStartup" },
		initParams = @WebInitParam(name = "xframework", value = "xframework2.0.jar"))
public class FrameStartup extends HttpServlet {

	private static Log log = LogFactory.getLog(FrameStartup.class);

	// Ends with a separator, because other classes append relative paths such as "WEB-INF/plugins"
	// or "config/spring3.xml" directly.
	public static String PROJECT_PATH = null;
	public static String XFRAMEWORK = null;
	
	public void init() {
		if(log.isInfoEnabled()){
			log.info("FrameStartup启动开始");
		}
		String load_path = "/config/load.xml";
		ServletConfig config = this.getServletConfig();
		// The load_path init parameter replaces the default, and when a config exists the path is
		// turned into a file-system path by getRealPath.
		if (config != null && config.getInitParameter("load_path") != null) {
			load_path = config.getInitParameter("load_path");
		}
		if(config != null){
			load_path = this.getServletContext().getRealPath(load_path);
		}
		if(log.isDebugEnabled()){
			log.debug("load_path =["+load_path+"]");
		}
		
		//提前获取到项目路径: the web application's folder, whatever file load_path names
		PROJECT_PATH = config != null ? new File(this.getServletContext().getRealPath("/")).getPath() + File.separator
				: load_path.substring(0,load_path.indexOf("config"+File.separator+"load.xml"));
		if(log.isDebugEnabled()){
			log.debug("project_path =["+PROJECT_PATH+"]");
		}
		if (config != null && config.getInitParameter("xframework") != null) {
			XFRAMEWORK = config.getInitParameter("xframework");
		}
		
		// Runs before the loads below, so the context class loader already holds the plugin jars
		// when those loads run.
		BootStrap.webAppLoader();
		
		//加载xframwork的load配置信息
		InputStream is = null;
		try{
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("load.xml");
			if(null != is){
				SAXBuilder builder = new SAXBuilder(); 
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = builder.build(is);
				StartLoad.load(doc);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error(" 加载xframework.jar包里的配置文件load.xml发生异常",e);
			}
		}finally{
			if(null != is){
				try{is.close();}catch(IOException e){}
			}
		}
		
		// The project's load.xml is applied after the class-path one, and the jar configs after
		// both.
		StartLoad.load(load_path);
		
		String lib = FrameStartup.PROJECT_PATH+"WEB-INF/lib";
		ComponentLoad.Loader(lib);
		
	}
	
	public void online() {
		if(log.isInfoEnabled()){
			log.info("FrameStartup启动开始");
		}
		if(log.isDebugEnabled()){
			log.debug("project_path =["+PROJECT_PATH+"]");
		}
		// A null PROJECT_PATH is only logged; the paths below then start with "null".
		if(null == PROJECT_PATH){
			if(log.isErrorEnabled()){
				log.error("PROJECT_PATH为空，请配置PROJECT_PATH路径");
			}
		}
		
		String load_path = PROJECT_PATH + "/config/load.xml";
		if(log.isDebugEnabled()){
			log.debug("load_path =["+load_path+"]");
		}
		//加载xframwork的load配置信息
		InputStream is = null;
		try{
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("load.xml");
			if(null != is){
				SAXBuilder builder = new SAXBuilder(); 
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = builder.build(is);
				StartLoad.load(doc);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()){
				log.error(" 加载xframework.jar包里的配置文件load.xml发生异常",e);
			}
		}finally{
			if(null != is){
				try{is.close();}catch(IOException e){}
			}
		}
		StartLoad.load(load_path);
		// Here the jars come from PROJECT_PATH plus "/lib", not from WEB-INF/lib.
		String lib = FrameStartup.PROJECT_PATH+"/lib";
		ComponentLoad.Loader(lib);
	}
	
	

}
