/*
 * Returns the LoginUserBean stored in the session under the attribute "LoginUser", or null when
 * none is set.
 */
package com.mideren.framework.interfaces.impl;

import com.mideren.framework.interfaces.ILoginUser;
import com.mideren.framework.interfaces.bean.LoginUserBean;

import javax.servlet.http.HttpSession;

public class LoginUserImpl implements ILoginUser {

	public LoginUserBean getLoginUser(HttpSession session) {
		return (LoginUserBean)session.getAttribute("LoginUser");
	}

}
