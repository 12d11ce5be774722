package com.mideren.framework.bean;

/**
 * 分页条件, bound from the grid's page and pagesize request parameters
 */
public class WhereBean {
	private int page;
	private int pagesize;

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
