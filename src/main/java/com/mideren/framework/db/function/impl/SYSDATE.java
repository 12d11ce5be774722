/*
 * Formats the current time and wraps it in single quotes for use as an SQL literal. A first
 * argument, when present, is used as the SimpleDateFormat pattern.
 */
package com.mideren.framework.db.function.impl;

import com.mideren.framework.db.function.IFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SYSDATE implements IFunction {
	
	@Override
	public Object eval(List list) {
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		// A null or empty argument list keeps the default pattern, which includes milliseconds.
		if(null!=list && list.size()>0){
			pattern = (String) list.get(0);
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		return new StringBuilder("'").append(format.format(new Date())).append("'").toString();
	}

	@Override
	public int getOutputType() {
		return IFunction.DATA_TYPE_STRING;
	}

}
