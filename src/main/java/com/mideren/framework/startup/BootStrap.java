/*
 * Makes encrypted plugin jars under PROJECT_PATH/WEB-INF/plugins loadable. getLibs decrypts each
 * jar with a fixed 3DES key into a .temp file in Tomcat's temp directory and returns URLs to those
 * copies. webAppLoader first deletes earlier .temp files, then adds the new URLs to the thread's
 * context class loader through a reflective addURL call. appLoader instead wraps the URLs in a
 * separate URLClassLoader kept in extAppLoader, and main encrypts one jar with the same key.
 */
package com.mideren.framework.startup;

import com.mideren.framework.security.Des;
import com.mideren.framework.utils.FileTools;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BootStrap {

	private static Log log = LogFactory.getLog(BootStrap.class);

	/**
	 * Null until appLoader succeeds; its parent is the class loader of this class.
	 */
	public static ClassLoader extAppLoader = null;

	public static void appLoader(){
		try {
			ClassLoader webAppLoader = BootStrap.class.getClassLoader();
			URL[] ext_libs = getLibs(FrameStartup.PROJECT_PATH+"WEB-INF/plugins");
			extAppLoader = new URLClassLoader(ext_libs, webAppLoader);
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("组件[BootStrap][loader]执行异常",e);
			}
		}
	}
	
	public static void webAppLoader(){
		if(log.isDebugEnabled()){
			log.debug("开始加载业务插件jar包[加载WEB-INFO/plugins下的jar包]");
		}
		try {
			//插件托管
			String tomcatHome = System.getenv("CATALINA_HOME")+File.separator+"temp";
			// If CATALINA_HOME is unset, the directory becomes "null" plus the separator plus
			// "temp", relative to the working directory.
			deleteLibs(tomcatHome);
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			System.out.println(classLoader);
		    URL[] ext_libs = getLibs(FrameStartup.PROJECT_PATH+"WEB-INF/plugins");
			// Throws ClassCastException when the context loader is not a URLClassLoader; like
			// every failure in this method, it is only logged.
			URLClassLoader curr = (URLClassLoader)classLoader;
			Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			for (int i = 0; i < ext_libs.length; i++) {
			   URL realUrl = ext_libs[i];
			   if(log.isDebugEnabled()){
				   log.debug("加载jar包文件为["+realUrl.getFile()+"]");
			   }
			   //加载jar文件
			   method.setAccessible(true);
			   // addURL is protected, hence setAccessible; each added jar is searched after the
			   // URLs the loader already had.
			   method.invoke(curr, realUrl);
			}
			System.out.println(classLoader);
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("组件[BootStrap][loader]执行异常",e);
			}
		}
	}

	private static URL[] getLibs(String lib) {
		URL[] libs = new URL[0];
		try {
			File lib_dir = new File(lib);
			
			String tomcatHome = System.getenv("CATALINA_HOME")+File.separator+"temp";
			File lib_dir2 = new File(tomcatHome);
			
			URL lib_url = null;
			URL lib_url2 = null;
			if (lib_dir.exists()) {
				lib_url = lib_dir.toURL();
				lib_url2 = lib_dir2.toURL();
				
				File[] jars = lib_dir.listFiles(new FilenameFilter() {

					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});
				libs = new URL[jars.length];
				for (int i = 0; i < jars.length; i++) {
					// 解密插件jar到临时目录后再加载
					byte[] fileByte = FileTools.readFileData(jars[i].getPath());
					byte[] decryptFileByte =Des.decrypt3DES("PLACEHOLDER_3DES_KEY_24B".getBytes(),fileByte);
					// The index suffix keeps names distinct within one call when the clock does
					// not advance, e.g. "<millis>_0.temp" and "<millis>_1.temp".
					String newFileName = String.valueOf(System.currentTimeMillis()) + "_" + i;
					FileTools.writeFileData(tomcatHome+File.separator +newFileName+".temp", decryptFileByte);
					libs[i] = new URL(lib_url2, newFileName+".temp");
				}
			}
		} catch (MalformedURLException e) {
			// Only MalformedURLException is caught here; anything else, such as the failure when
			// listFiles returns null, reaches the caller's catch.
			if(log.isErrorEnabled()){
			   log.error("Jars finding exception",e);
			}
		}
 
		return libs;
	}
	
	private static URL[] deleteLibs(String lib) {
		URL[] libs = new URL[0];
		try {
			File lib_dir = new File(lib);
			if (lib_dir.exists()) {

				File[] jars = lib_dir.listFiles(new FilenameFilter() {

					public boolean accept(File dir, String name) {
						return name.endsWith(".temp");
					}
				});
				// Results of delete are ignored, and the returned array is always empty.
				for (int i = 0; i < jars.length; i++) {
					jars[i].delete();
				}
			}
		} catch (Exception e) {
			if(log.isErrorEnabled()){
			   log.error("temp Jars delete exception",e);
			}
		}
 
		return libs;
	}
	
	
	
	public static void main(String[] arg){
	      byte[] fileByte = FileTools.readFileData("c:/DataSave.jar");
	      byte[] encryptFileByte =Des.encrypt3DES("PLACEHOLDER_3DES_KEY_24B".getBytes(),fileByte);
	      FileTools.writeFileData("c:/DataSave.jar.ttt", encryptFileByte);
	}
}
