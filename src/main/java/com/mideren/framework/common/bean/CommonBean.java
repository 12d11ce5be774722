/*
 * Request bean extending WhereBean with the fields that CommonAction and CommonDao route on:
 * service and DAO bean ids, table space and SQL id, plus batchwhere, a JSON string of rows.
 */
package com.mideren.framework.common.bean;

import com.google.gson.reflect.TypeToken;
import com.mideren.framework.bean.WhereBean;
import com.mideren.framework.utils.JsonTools;

import java.util.List;
import java.util.Map;

/**
 * 子类bean
 */
public class CommonBean extends WhereBean {
	/**
	 * Defaults are commonService, commonDao and table space default; sqlId has no default and
	 * stays null unless set.
	 */
	private String serviceId ="commonService";//数据库执行参数
	private String daoId ="commonDao";//数据库执行参数
	private String tableSpace = "default";//数据库执行参数
	private String sqlId;//数据库执行参数
	private String batchwhere;//项数据
	
	public String getTableSpace() {
		return tableSpace;
	}
	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}
	public String getSqlId() {
		return sqlId;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}	
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getDaoId() {
		return daoId;
	}
	public void setDaoId(String daoId) {
		this.daoId = daoId;
	}
	
	public List<Map<String,String>> getBatchwhereToList(){
		// Parses batchwhere as a JSON array of string maps, so [{"id":"1"},{"id":"2"}] gives two
		// maps.
		return JsonTools.getGson().fromJson(this.batchwhere,
				new TypeToken<List<Map<String,String>>>() {}.getType());
		
	}
	public String getBatchwhere() {
		return batchwhere;
	}
	public void setBatchwhere(String batchwhere) {
		this.batchwhere = batchwhere;
	}

}
