/*
 * On each run, executes the "health_detect" query on the "default" source and counts the run as a
 * success when the result has rows. It then updates the shared DetectService flag with hysteresis:
 * false only after failCount failures in a row, and true again only after successCount successes
 * in a row.
 */
package com.mideren.framework.detect.task;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.detect.service.DetectService;
import com.mideren.framework.task.AbstractTask;
import com.mideren.framework.task.exception.TaskException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DetectTask extends AbstractTask {
	private static Log log = LogFactory.getLog(DetectTask.class);

	/**
	 * Both thresholds default to 2 and may be overridden by task attributes read on the first run.
	 */
	private int failCount = 2;
	private int successCount = 2;

	private int currentFailCount = 0;
	private int currentSuccessCount = 0;
	private boolean initFlag = false;

	@Override
	public void run() throws TaskException {
		if (log.isInfoEnabled()) {
			log.info("健康探测组件[DetectTask]开始执行");
		}
		// A non-numeric attribute throws before initFlag is set, so parsing is tried again on the
		// next run.
		if (!initFlag) {
			String fail_count = super.getAttribute("failCount");
			if (null != fail_count && !"".equals(fail_count)) {
				failCount = Integer.parseInt(fail_count);
			}
			String success_count = super.getAttribute("successCount");
			if (null != success_count && !"".equals(success_count)) {
				successCount = Integer.parseInt(success_count);
			}
			initFlag = true;
		}

		DBResult dbResult = SQLFactory.getSqlComponent().queryInfo("default",
				"health_detect", new DBParameter());
		if (dbResult != null && dbResult.getRows() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("探测状态为[成功]");
			}
			currentSuccessCount++;
			// failures and successes count in a row
			currentFailCount = 0;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("探测状态为[失败]");
			}
			currentFailCount++;
			currentSuccessCount = 0;
		}

		// With the defaults, one failed run leaves the flag true, and a second failure in a row
		// sets it false.
		if (DetectService.healthState && currentFailCount >= failCount) {
			DetectService.healthState = false;
			currentSuccessCount = 0;
		} else if (!DetectService.healthState && currentSuccessCount >= successCount) {
			DetectService.healthState = true;
			currentFailCount = 0;
		}

	}

}
