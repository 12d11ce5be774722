/*
 * Returns its first argument unchanged; it needs at least one argument.
 */
package com.mideren.framework.db.function.impl;

import com.mideren.framework.db.function.IFunction;

import java.util.List;

public class StrToObj implements IFunction {

	@Override
	public Object eval(List list) {
		return list.get(0);
	}

	@Override
	public int getOutputType() {
		return IFunction.DATA_TYPE_STRING;
	}

}
