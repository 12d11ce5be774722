/*
 * Contract for producing the flow numbers that FlowNoFactory hands out.
 */
package com.mideren.framework.flowno;

public interface IFlowNo {
	/**
	 * 获得流水号
	 */
	public String getFlowNo();
}
