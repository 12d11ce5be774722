/*
 * Turns an exception into a failed ResultBean and writes it as JSON to the HTTP response.
 * BaseException messages are passed through, and any other exception gets a fixed generic message.
 */
package com.mideren.framework.execption;

import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.utils.JsonTools;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionFactory {

	private static ExceptionFactory instance = null;

	public static ExceptionFactory getInstance() {
		if (null == instance) {
			instance = new ExceptionFactory();
		}
		return instance;
	}

	public void process(Exception e, HttpServletRequest request,
			HttpServletResponse response) {
		ResultBean resultBean = new ResultBean();
		if (e instanceof BaseException) {
			resultBean.setSuccess("false");
			resultBean.setMessage(e.getMessage());
		} else {
			resultBean.setSuccess("false");
			resultBean.setMessage("业务组件处理异常");
		}
		try {
			// An IOException while writing is caught and ignored, so the caller is not told if
			// nothing was sent.
			response.getWriter().write(JsonTools.getGson().toJson(resultBean));
		} catch (IOException e1) {
		}
	}

}
