/*
 * Mutable holder for one log entry: who called (app, ip, user, organization), which service, when
 * it began and ended, a flow number, free text and a success flag. Setters store values as given,
 * with no checks or formatting.
 */
package com.mideren.framework.log.bean;

/**
 * 系统日志数据Bean, written by ILogger.logger(LogBean)
 */
public class LogBean {
	private String appId;
	private String ip;
	private String userId;
	private String organizationId;
	private String serviceName;
	/**
	 * Times are kept as text, so their format is whatever the caller wrote; nothing here parses or
	 * compares them.
	 */
	private String beginTime;
	private String endTime;
	private String flowNo;
	private String content;
	/**
	 * A primitive, so an entry reads false until setResult(true) is called.
	 */
	private boolean result;

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getFlowNo() {
		return flowNo;
	}
	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
}
