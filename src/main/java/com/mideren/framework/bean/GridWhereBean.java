package com.mideren.framework.bean;

import java.util.List;
import java.util.Map;

/**
 * 表格查询条件: each rule holds op, field, value and type
 */
public class GridWhereBean {
	private List<Map<String, String>> rules;

	public List<Map<String, String>> getRules() {
		return rules;
	}
	public void setRules(List<Map<String, String>> rules) {
		this.rules = rules;
	}
}
