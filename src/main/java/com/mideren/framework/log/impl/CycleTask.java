package com.mideren.framework.log.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Flushes LoggerImpl's buffer every 2 seconds, or sooner when a logger call notifies it.
 */
public class CycleTask implements Runnable {

	private static Log log = LogFactory.getLog(CycleTask.class);
	public Object synLock = new Object();
	/** the LoggerImpl whose buffer this task drains */
	LoggerImpl logger;
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while(true){
			try{
				synchronized(synLock){
					logger.poll();
					// wait releases synLock, so logger calls can add entries while this thread
					// sleeps.
					synLock.wait(2000);
				}
			}catch(InterruptedException e){
				// the thread is stopped
				return;
			}catch(Exception e){
				if (log.isErrorEnabled()) {
				    log.error("流水轮询器发生异常", e);
				}
			}
		}
	}
}
