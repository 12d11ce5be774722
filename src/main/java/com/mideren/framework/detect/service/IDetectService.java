/*
 * Contract for the health check call that DetectService implements.
 */
package com.mideren.framework.detect.service;

import com.mideren.framework.bean.ResultBean;

public interface IDetectService {
	public ResultBean detect();
}
