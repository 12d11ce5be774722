/*
 * Builds each flow number as the instance id, then the current date-time string from DateTools,
 * then a counter zero-padded to five digits. The counter restarts at 1 whenever the date-time
 * string changes. getFlowNo is synchronized so the check, format and increment run as one step.
 */
package com.mideren.framework.flowno.impl;

import com.mideren.framework.flowno.IFlowNo;
import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.DateTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowNoImpl implements IFlowNo {
	private static Log log = LogFactory.getLog(FlowNoImpl.class);
	
	private String currentDate=null;
	private int  iCurrent=1;
    private final int iBit=5;
    private String instanceId;
    public FlowNoImpl(){
    	if(instanceId==null){
    		instanceId= SystemParameter.getInstance().getParameter("instanceid");
        }
        // Falls back to "01" and logs an error when the instanceid parameter is missing.
        if(instanceId==null){
        	instanceId="01";
        	if(log.isErrorEnabled()){
        		log.error("系统编号[instanceid]为空，请检查系统配置");
        	}
        }
    }

	public synchronized String getFlowNo() {
		
		String strFlowNo = null;
		String dateTime = DateTools.getCurrentLongDateTime();
		if (currentDate == null) {
			currentDate = dateTime;
			
		}
		if (!dateTime.equals(currentDate)) {
			iCurrent = 1;
			currentDate = dateTime;
		}
		
		strFlowNo=instanceId+currentDate+fillNum(iCurrent);
			
		iCurrent++;
		return strFlowNo;
	}

	private String fillNum(int iNumber) {
		String strTmp = Integer.toString(iNumber);
		int iLen = strTmp.length();
		StringBuilder zero=new StringBuilder();
		// Example: 42 becomes "00042"; values with five or more digits are returned unpadded.
		for (int i = iLen; i < iBit; i++) {
			zero.append("0");
		}
		strTmp =zero.append(strTmp).toString();
		return strTmp;
	}

}
