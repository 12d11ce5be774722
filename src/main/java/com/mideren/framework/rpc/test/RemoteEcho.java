/*
 * Server-side Echo implementation that returns its input prefixed with "from remote:".
 */
package com.mideren.framework.rpc.test;

public class RemoteEcho implements Echo {

	@Override
	public String test(String echo) {
		return "from remote:" + echo;
	}

}
