/*
 * Turns grid filter rules, each a map with op, field, value and type, into SQL where text. The
 * text starts " where 1=1 " so that every rule can append " and ...". getFilter takes the rule
 * list directly, while getWhere first parses it from JSON into a GridWhereBean. getWhereToDBParam
 * turns the same JSON into typed DBParameter values instead of text. Field names pass through
 * name(), and values through quote() or number(). A rule whose op is not handled adds nothing.
 */
package com.mideren.framework.utils;

import com.google.gson.reflect.TypeToken;
import com.mideren.framework.bean.GridWhereBean;
import com.mideren.framework.db.DBParameter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *JQGrid的查询条件，生成where的SQL语句
 */
public class GridWhereTools {
	private static Log log = LogFactory.getLog(GridWhereTools.class);

	public static String getFilter(List<Map<String, String>> filterList){
		String emptyWhere = " where 1=1 ";
		Map<String, String> line = null;
		StringBuilder sb = new StringBuilder(emptyWhere);
		for(int i=0;filterList != null && i<filterList.size();i++){
			line = filterList.get(i);
			String op = line.get("op");
			String field = line.get("field");
			String value = line.get("value");
			String type = line.get("type");
			if("like".equals(op)){//like 模糊查询
				// A like rule wraps the value in percent signs: field n with value ab gives " and
				// n like '%ab%'".
				sb.append(" and " + name(field) + " " + op + " '%"+quote(value)+"%'");
			}else if("=".equals(op)){
				String paramValue = "";
				// Only type int can leave a numeric value unquoted; any other type quotes it.
				if("int".equals(type)){
					paramValue = " " + number(value) + "";
				}else if("string".equals(type)){
					paramValue = " '" + quote(value) + "'";
				}else{
					paramValue = " '" + quote(value) + "'";
				}
				sb.append(" and " + name(field) + " " + op + paramValue);
			}else if(">=".equals(op)){
				sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
			}else if("<=".equals(op)){
				sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
			}else if("!=".equals(op)){
				sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
			}
			else if("in".equals(op)){
				// Items are prepended, so they come out reversed. "a,b" builds "b','a','", and
				// dropping the trailing "','" yields " and f in ('b','a')"; an empty value gives
				// ('').
				String[] items = value.split(",");
				String newValue = "";
				for(int j=0;j<items.length;j++){
					newValue = quote(items[j]) + "','" + newValue;
				}
				sb.append(" and " + name(field) + " " + op + " ('" + newValue.substring(0, newValue.length()-3) + "')");
			}else if("sql".equals(op)){
				// The value goes in unchanged, inside parentheses.
				sb.append(" and ("+value+")");
			}
			
		}
		return sb.toString();
	
	}
	
	/**
	 * 返回SQL，由JSON转过来
	 * @param where
	 * @return
	 */
	public static String getWhere(String where){
		String emptyWhere = " where 1=1 ";
		GridWhereBean whereBean = null;
		// Null or empty JSON returns the bare " where 1=1 ".
		if(where != null && !"".equals(where)){
			whereBean = JsonTools.getGson().fromJson(where,new TypeToken<GridWhereBean>(){}.getType());
			List<Map<String,String>> rules = whereBean.getRules();
			Map<String,String> line = null;
			StringBuilder sb = new StringBuilder(emptyWhere);
			for(int i=0;i<rules.size();i++){
				line = rules.get(i);
				String op = line.get("op");
				String field = line.get("field");
				String value = line.get("value");
				String type = line.get("type");
				if("like".equals(op)){//like 模糊查询
					sb.append(" and " + name(field) + " " + op + " '%"+quote(value)+"%'");
				}else if("=".equals(op)){
					String paramValue = "";
					if("int".equals(type)){
						paramValue = " " + number(value) + "";
					}else if("string".equals(type)){
						paramValue = " '" + quote(value) + "'";
					}else{
						paramValue = " '" + quote(value) + "'";
					}
					sb.append(" and " + name(field) + " " + op + paramValue);
				}else if(">=".equals(op)){
					sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
				}else if("<=".equals(op)){
					sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
				}else if("!=".equals(op)){
					sb.append(" and " + name(field) + " " + op + " '" + quote(value) + "'");
				}
				else if("in".equals(op)){
					// each item a number or a quoted text, as given, or else quoted here
					String[] items = value.split(",");
					for(int j=0;j<items.length;j++){
						// For "1, 'x', ab" the trimmed items become 1, 'x' and 'ab', giving " in
						// (1,'x','ab')".
						items[j] = items[j].trim().matches("'[^']*'") ? items[j].trim() : number(items[j].trim());
					}
					sb.append(" and " + name(field) + " " + op + " (" + String.join(",", items) + ")");
				}else if("sql".equals(op)){
					sb.append(" and ("+value+")");
				}
				
			}
			return sb.toString();
		}else{
			return emptyWhere;
		}
	}
	
	/**
	 * 返回DBParameter，由json转过来，按type取string、number、date类型的参数值
	 * @param where
	 * @return
	 */
	public static DBParameter getWhereToDBParam(String where){
		GridWhereBean whereBean = null;
		if(where != null && !"".equals(where)){
			whereBean = JsonTools.getGson().fromJson(where,new TypeToken<GridWhereBean>(){}.getType());
			Map<String,String> line = null;
			List<Map<String,String>> rules = whereBean.getRules();
			DBParameter param = new DBParameter();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			for(int i=0;i<rules.size();i++){
				line = rules.get(i);
				String fieldName = line.get("field");
				String value = line.get("value");
				String valueType = line.get("type");
				// Types match ignoring case, and a rule with any other type adds no parameter.
				if("string".equalsIgnoreCase(valueType)){
					param.setObject(fieldName, value);
				}else if("number".equalsIgnoreCase(valueType)){
					//如果是浮点型
					if(value.indexOf(".")>-1){
						param.setObject(fieldName, Double.parseDouble(value));
					}else{
						param.setObject(fieldName, Long.parseLong(value));
					}
				}else if("date".equalsIgnoreCase(valueType)){
					try {
						param.setObject(fieldName, new java.sql.Date(format.parse(value).getTime()));
					} catch (ParseException e) {
						if(log.isErrorEnabled()){
							log.error("", e);
						}
						// A single unparsable date discards the whole parameter set and returns
						// null.
						return null;
					}
				}
			}
			return param;
		}
		return null;
	}

	/**
	 * A column or table name as it is; IllegalArgumentException where it is no plain name, so that
	 * no SQL comes in with it. Null stays null.
	 */
	public static String name(String name) {
		// A name must start with a letter or underscore, followed by letters, digits, underscores
		// or dots. So "t.name" passes, while "1a" or "a b" throws.
		if (name != null && !name.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			throw new IllegalArgumentException("字段名或表名[" + name + "]不合法");
		}
		return name;
	}

	/**
	 * The text for a quoted SQL literal: its own quotes doubled.
	 */
	private static String quote(String value) {
		// String.valueOf turns a null value into the text null, and "it's" becomes "it''s".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * A number as it is, any other text as a quoted SQL literal.
	 */
	private static String number(String value) {
		// "-3" and "2.50" stay as they are, "1e3" or ".5" become '1e3' and '.5', and null becomes
		// 'null'.
		return value != null && value.matches("-?[0-9]+(\\.[0-9]+)?") ? value : "'" + quote(value) + "'";
	}
}
