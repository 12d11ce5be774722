/*
 * Behaves exactly like CASE: it returns the second argument when the first is null, empty or NULL,
 * and otherwise the third.
 */
package com.mideren.framework.db.function.impl;

import com.mideren.framework.db.function.IFunction;

import java.util.List;

public class ISNULL implements IFunction {

	@Override
	public Object eval(List list) {
		Object one = list.get(0);
		String two = (String) list.get(1);
		Object three = list.get(2);
		return (one == null || "".equals(one) || "NULL".equals(one))?two:three;
	}

	@Override
	public int getOutputType() {
		return IFunction.DATA_TYPE_STRING;
	}

}
