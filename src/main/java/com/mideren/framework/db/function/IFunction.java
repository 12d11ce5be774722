/*
 * Defines a function that SQL templates can call by name. eval takes the argument list, and
 * getOutputType reports the result type using one of the numeric codes below.
 */
package com.mideren.framework.db.function;

import java.util.List;

public interface IFunction {
	static final int DATA_TYPE_INT = 0;
	static final int DATA_TYPE_LONG = 1;
	static final int DATA_TYPE_STRING = 2;
	static final int DATA_TYPE_FLOAT = 3;
	static final int DATA_TYPE_DOUBLE = 4;
	static final int DATA_TYPE_BOOLEAN = 5;
	static final int DATA_TYPE_CHAR = 6;
	static final int DATA_TYPE_BYTE = 7;
	static final int DATA_TYPE_BYTEARRAY = 8;
	static final int DATA_TYPE_DATE = 9;
	
	public Object eval(List list);

	public int getOutputType();
}
