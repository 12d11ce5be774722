/*
 * Reads the current user from a session; LoginFilter checks the same "LoginUser" key directly.
 */
package com.mideren.framework.interfaces;

import com.mideren.framework.interfaces.bean.LoginUserBean;

import javax.servlet.http.HttpSession;

public interface ILoginUser {

	public static final String LoginUserSessionKey = "LoginUser";

	public LoginUserBean getLoginUser(HttpSession session);
}
