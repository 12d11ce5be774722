/*
 * Lazily creates and caches the ILoginUser implementation named by the "loginUserClassImpl" system
 * parameter, returning that instance on later calls.
 */
package com.mideren.framework.interfaces;

import com.mideren.framework.parameter.SystemParameter;
import com.mideren.framework.utils.ClassFactory;

public class LoginUserFactory {
	private static ILoginUser loginUser;

	public static ILoginUser getLoginUserComponent() {
		if (null == loginUser) {
			String classImpl = SystemParameter.getInstance().getParameter(
					"loginUserClassImpl");
			loginUser = (ILoginUser) ClassFactory.getInstance(classImpl);
		}
		return loginUser;
	}
}
