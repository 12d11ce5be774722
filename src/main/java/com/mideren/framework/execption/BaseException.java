package com.mideren.framework.execption;

/**
 * 框架异常基类, unchecked; ExceptionFactory writes its message to the client
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(String msg) {
		super(msg);
	}

	public BaseException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
