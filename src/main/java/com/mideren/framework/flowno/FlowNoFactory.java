/*
 * Lazily creates and caches the IFlowNo implementation named by the "flowNoClassImpl" system
 * parameter, then returns that same instance.
 */
package com.mideren.framework.flowno;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class FlowNoFactory {
	private static IFlowNo flowNo=null;
	public static IFlowNo getFlowNoComponent(){
		if(null==flowNo){
			 String classImpl=SystemParameter.getInstance().getParameter("flowNoClassImpl");
			 flowNo=(IFlowNo) ClassFactory.getInstance(classImpl);
		}
		return flowNo;
	}
}
