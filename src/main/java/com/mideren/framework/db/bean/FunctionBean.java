/*
 * Models one function call written in SQL text, such as a call with hash-marked arguments, and
 * evaluates it against request parameters. setSource must run first: it collects the marked names,
 * builds the dollar-marked form used for matching, and splits out the function name and its raw
 * argument strings. eval then fills each dollar marker from the DBParameter and calls the
 * IFunction registered under the name. It replaces every copy of the dollar-marked call in the SQL
 * with the result's string form. For example, with source F(#a#) and a=5, the text F($a$) in the
 * SQL becomes whatever F returns for the argument "5".
 */
package com.mideren.framework.db.bean;

import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.function.IFunction;
import com.mideren.framework.db.function.load.DBFunctionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionBean {
	private static Log log = LogFactory.getLog(FunctionBean.class);

	private String functionName;
	private String source;
	private String replace;
	private String param[];
	/**
	 * Names taken from hash markers. The list is never cleared, so each setSource call appends to
	 * it and duplicate names are kept.
	 */
	private List<String> list = new ArrayList<String>();

	public static final String Identify = "$";

	public String eval(String sql, DBParameter jParameter) {
		String retSql = sql;
		IFunction function = DBFunctionManager.getFunction(this.functionName);
		List paramList = new ArrayList();
		for (int i = 0; i < param.length; i++) {
			String temp = param[i];

			if (temp.indexOf(FunctionBean.Identify) >= 0) {
				int fromIndex = -1;
				boolean nextLoop = true;
				List<String> tempList = new ArrayList<String>();
				while (nextLoop) {
					// A fromIndex of -1 is treated as 0 by indexOf. The loop ends when no marker
					// lies at or after fromIndex, because indexOf then returns -1. Markers must
					// come in pairs, since an unmatched one leaves endIndex at -1 and substring
					// throws.
					int beginIndex = temp.indexOf("$", fromIndex);
					if (beginIndex > fromIndex) {
						int endIndex = temp.indexOf("$", beginIndex + 1);
						fromIndex = endIndex + 1;
						String value = temp.substring(beginIndex + 1, endIndex);
						tempList.add(value);
					} else {
						nextLoop = false;
					}
				}

				for (String tempValue : tempList) {
					if (null == jParameter.getObject(tempValue)) {
						// A missing value becomes the text NULL, which CASE and ISNULL treat the
						// same as empty.
						temp = temp.replace("$" + tempValue + "$", "NULL");
					} else {
						temp = temp.replace("$" + tempValue + "$", String
								.valueOf(jParameter.getObject(tempValue)));
					}
				}
			}

			paramList.add(temp);
		}
		Object obj = function.eval(paramList);
		String functionResult = String.valueOf(obj);
		if (log.isDebugEnabled())
			log.debug("functionResult=[" + functionResult + "]");
		// String.replace swaps every occurrence, so the SQL must hold the dollar-marked form built
		// in setSource, not the hash form.
		retSql = retSql.replace(replace, functionResult);
		if (log.isDebugEnabled())
			log.debug("retSql=[" + retSql + "]");
		return retSql;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		if (log.isDebugEnabled())
			log.debug("source=[" + source + "]");
		this.source = source;
		int fromIndex = -1;
		boolean nextLoop = true;
		while (nextLoop) {
			int beginIndex = source.indexOf("#", fromIndex);
			if (beginIndex > fromIndex) {
				int endIndex = source.indexOf("#", beginIndex + 1);
				fromIndex = endIndex + 1;
				String value = source.substring(beginIndex + 1, endIndex);
				addParam(value);
			} else {
				nextLoop = false;
			}
		}
		this.replace = source;
		for (int i = 0; i < list.size(); i++) {
			this.replace = this.replace.replace("#" + list.get(i) + "#", FunctionBean.Identify + list.get(i) + FunctionBean.Identify);
		}
		// Only the first "(" and the first ")" count, so arguments cannot contain parentheses.
		// Splitting on commas keeps any surrounding spaces in each argument.
		int beginIndex = this.replace.indexOf("(");
		int endIndex = this.replace.indexOf(")");

		String paramValue = this.replace.substring(beginIndex + 1, endIndex);
		// Empty parentheses give zero arguments rather than one empty string, which lets SYSDATE
		// fall back to its default pattern.
		if("".equals(paramValue)){
			this.param = new String[]{};
		}else{
			this.param = this.replace.substring(beginIndex + 1, endIndex).split(",");
		}
		this.functionName = this.replace.substring(0, beginIndex);
		if (log.isDebugEnabled())
			log.debug("replace=[" + replace + "]" + "functionParam=["
					+ this.param + "]" + "paramList=[" + this.list + "]");
	}

	public List<String> getList() {
		return list;
	}

	public void addParam(String param) {
		this.list.add(param);
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String[] getParam() {
		return param;
	}

	public void setParam(String[] param) {
		this.param = param;
	}

}
