/*
 * Ignores its arguments and returns the next number from the FlowNoFactory component, wrapped in
 * single quotes so that it reads as an SQL string literal.
 */
package com.mideren.framework.db.function.impl;

import com.mideren.framework.db.function.IFunction;
import com.mideren.framework.flowno.FlowNoFactory;

import java.util.List;

public class FLOWNO implements IFunction {

	@Override
	public Object eval(List list) {
		String flowNo = FlowNoFactory.getFlowNoComponent().getFlowNo();
		return new StringBuilder("'").append(flowNo).append("'").toString();
	}

	@Override
	public int getOutputType() {
		return IFunction.DATA_TYPE_STRING;
	}

}
