package com.mideren.framework.db;

import java.util.Vector;

/**
 * Result of a query. The cells are kept flat, row by row: cell (row, col) is at row*cols+col.
 * Column names match ignoring case, because databases differ in the case of their labels.
 */
public class DBResult {

	private Vector<Object> cData;
	private int iRows;
	private int iCols;
	private String[] colName;
	private int total;

	public DBResult(Vector<Object> vData, int iRows, int iCols) {
		this.cData = vData;
		this.iRows = iRows;
		this.iCols = iCols;
	}

	/**
	 * Returns the cell, or null for a column that the result does not hold.
	 */
	public Object getObject(int row, String name) {
		for (int i = 0; colName != null && i < colName.length; i++) {
			if (colName[i].equalsIgnoreCase(name)) {
				return cData.get(row * iCols + i);
			}
		}
		return null;
	}

	public String getValue(int row, String name) {
		Object value = getObject(row, name);
		return value == null ? null : String.valueOf(value);
	}

	public int getRows() {
		return iRows;
	}

	public Vector<Object> getCData() {
		return cData;
	}

	public String[] getColName() {
		return colName;
	}

	public void setColName(String[] colName) {
		this.colName = colName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
