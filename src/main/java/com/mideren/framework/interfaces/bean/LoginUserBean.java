/*
 * Serializable holder of the logged-in user's id, name and organization id, with plain getters and
 * setters and no checks; each field stays null until set.
 */
package com.mideren.framework.interfaces.bean;

import java.io.Serializable;

/**
 * 登录用户, kept in the session under ILoginUser.LoginUserSessionKey
 */
public class LoginUserBean implements Serializable {
	/**
	 * Fixed, so a serialized copy stays readable while the fields don't change.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String organizationId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
}
