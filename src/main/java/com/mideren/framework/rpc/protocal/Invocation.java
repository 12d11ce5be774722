/*
 * The message object of the RPC: the client fills the interface, method name, parameter types and
 * arguments, and the server answers on the same object by setting result and resultState. There
 * are no checks; the fields are stored as given.
 */
package com.mideren.framework.rpc.protocal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One remote call: the request (interface, method, arguments) and, written back, its answer.
 */
public class Invocation implements Serializable {
	/**
	 * Fixed, so client and server builds read each other's objects as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private Class interfaces;
	private String methodName;
	private Class[] parameterTypes;
	private Object[] params;
	private Object result;
	/**
	 * Starts false, so an answer the server never marks counts as failed on the client.
	 */
	private boolean resultState;
	private String message;

	public Class getInterfaces() {
		return interfaces;
	}
	public void setInterfaces(Class interfaces) {
		this.interfaces = interfaces;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public Class[] getParameterTypes() {
		return parameterTypes;
	}
	public void setParameterTypes(Class[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}
	public Object[] getParams() {
		return params;
	}
	public void setParams(Object[] params) {
		this.params = params;
	}
	public Object getResult() {
		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public boolean isResultState() {
		return resultState;
	}
	public void setResultState(boolean resultState) {
		this.resultState = resultState;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Example: interface p.Foo, method bar, params {1, "a"} gives "p.Foo.bar[1, a]"; null
		// params print as "null".
		return (interfaces == null ? null : interfaces.getName()) + "." + methodName
				+ Arrays.toString(params);
	}
}
