/*
 * Static holder for one Spring ApplicationContext with a lookup by bean name;
 * setApplicationContext must be called before getBean.
 */
package com.mideren.framework.spring;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class SpringBeanFactory {
	
	private static Log log = LogFactory.getLog(SpringBeanFactory.class);

	private static ApplicationContext context;

	public static Object getBean(String beanName) {
		Object obj = null;
		try {
			obj = context.containsBean(beanName) ? context.getBean(beanName) : null;
			if(null == obj){
				// With no exact match, the first definition name that is equal ignoring case is
				// used, so "userservice" finds "userService".
				String[] names = context.getBeanDefinitionNames();
				for(int i=0;i<names.length;i++){
					if(names[i].equalsIgnoreCase(beanName)){
						obj = context.getBean(names[i]);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged and null returned, including the NullPointerException raised
			// when no context has been set.
			log.error("获取bean对象发生异常",e);
		}
		return obj;
	}

	public static void setApplicationContext(ApplicationContext ac) {
		context = ac;
	}
}
