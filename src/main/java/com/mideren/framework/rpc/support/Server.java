package com.mideren.framework.rpc.support;

import com.mideren.framework.rpc.protocal.Invocation;

public interface Server {

	public void start();

	public void stop();

	public boolean isRunning();

	public int getPort();

	public void register(Class clz, Class clzImpl);

	public void call(Invocation invo);

	/**
	 * The classes that a request may hold, as a java.io.ObjectInputFilter pattern.
	 */
	public String getSerialFilter();

}
