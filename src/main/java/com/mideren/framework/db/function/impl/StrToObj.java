package com.mideren.framework.db.function.impl;

import com.mideren.framework.db.function.IFunction;

import java.util.List;

public class StrToObj implements IFunction {

	@Override
	public Object eval(List list) {
		String one = (String) list.get(0);
		return one;
	}

	@Override
	public int getOutputType() {
		return IFunction.DATA_TYPE_STRING;
	}

}
