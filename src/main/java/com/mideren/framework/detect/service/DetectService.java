/*
 * Answers health checks with a ResultBean whose success is "true" or "false", copied from a static
 * flag that DetectTask updates.
 */
package com.mideren.framework.detect.service;

import com.mideren.framework.bean.ResultBean;

import org.springframework.stereotype.Service;

@Service
public class DetectService implements IDetectService{
	/**
	 * Volatile so request threads see the task's latest write.
	 */
	public static volatile boolean healthState = true;
	public ResultBean detect(){
		ResultBean resultBean = new ResultBean();
		if(healthState){
			resultBean.setSuccess("true");
		}else{
			resultBean.setSuccess("false");
		}
		return resultBean;
	}
}
