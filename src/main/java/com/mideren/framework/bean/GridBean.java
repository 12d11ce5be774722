package com.mideren.framework.bean;

import java.util.List;

/**
 * 表格数据, written by ResultBean.toJson as Total and Rows
 */
public class GridBean {
	private int total;
	private List rows;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List getRows() {
		return rows;
	}
	public void setRows(List rows) {
		this.rows = rows;
	}
}
