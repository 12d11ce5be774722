package com.mideren.framework.spring;

import com.mideren.framework.load.Load;
import com.mideren.framework.startup.FrameStartup;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Load step that builds its own file-system XML Spring context and hands it to SpringBeanFactory,
 * until WebDispatcher publishes its own.
 */
public class SpringLoad implements Load {

	private static Log log = LogFactory.getLog(SpringLoad.class);

	private static ApplicationContext beanFactory = null;

	@SuppressWarnings("rawtypes")
	public void load(Map map) {
		if(log.isInfoEnabled()){
			log.info("Spring framework启动开始");
		}
		// The default assumes PROJECT_PATH ends with a separator. "file:" keeps an absolute path
		// absolute: FileSystemXmlApplicationContext reads a plain "/..." relative to the working
		// directory. A "spring_path" entry in the map replaces the whole path.
		String spring_path = "file:" + FrameStartup.PROJECT_PATH + "config/spring3.xml";
		if(map.containsKey("spring_path")){
			spring_path = (String)map.get("spring_path");
		}
		if(log.isDebugEnabled()){
			log.debug("spring_path =["+spring_path+"]");
		}
		beanFactory = new FileSystemXmlApplicationContext(spring_path);
		// the services look their beans up there; under a container WebDispatcher sets its own later
		SpringBeanFactory.setApplicationContext(beanFactory);
		if(log.isInfoEnabled()){
			log.info("Spring framework启动成功");
		}
	}
	
	/**
	 * Null until load has run.
	 */
	public static ApplicationContext getBeanFactory(){
		return beanFactory;
	}
}
