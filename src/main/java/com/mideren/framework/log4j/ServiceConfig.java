/*
 * Holds a minimum log level for each service, read from log4jservice.properties in the working
 * directory, where each key is a service id and each value a level name. init fills a static map,
 * adding to or overwriting earlier entries, and ServiceRollingFileAppender checks getLevel before
 * writing each event.
 */
package com.mideren.framework.log4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;

public class ServiceConfig {
	
	private static Map<String,Integer> contain = new HashMap<String,Integer>();
	
	private static final String filename = "log4jservice.properties";
	
	public static int getLevel(String serviceId){
		if(contain.containsKey(serviceId)){
			return contain.get(serviceId).intValue();
		}
		// Services without an entry get 0, which is below DEBUG, so their DEBUG and higher events
		// pass.
		return 0;
	}
	
	public static void init(){
		File file = new File(filename);
		// A missing file leaves the map as it is and raises no error.
		if(!file.exists()||!file.isFile()){
			return;
		}
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			Properties prop = new Properties();
	        prop.load(input);
	        Set<Object> set = prop.keySet();
	        Iterator<Object> it = set.iterator();
	        String key = null;
	        String value = null;
	        int level = 0;
	        while(it.hasNext()){
	        	key = (String)it.next();
	        	value = prop.getProperty(key);
	        	// a value that is no level name sets no level
	        	level = 0;
	        	if(value.equalsIgnoreCase("ALL")){
	        		// MIN_VALUE is below every event level, so the service logs everything.
	        		level = Integer.MIN_VALUE;
	        	}else if(value.equalsIgnoreCase("DEBUG")){
	        		level = Level.DEBUG_INT;
	        	}else if(value.equalsIgnoreCase("INFO")){
	        		level = Level.INFO_INT;
	        	}else if(value.equalsIgnoreCase("WARN")){
	        		level = Level.WARN_INT;
	        	}else if(value.equalsIgnoreCase("ERROR")){
	        		level = Level.ERROR_INT;
	        	}else if(value.equalsIgnoreCase("FATAL")){
	        		level = Level.FATAL_INT;
	        	}
	        	contain.put(key, level);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(input!=null){
				try{
					input.close();
				}catch(IOException e){
					
				}
			}
		}
	}
}
