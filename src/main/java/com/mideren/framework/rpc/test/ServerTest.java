/*
 * Starts an RPC server on port 10001 that serves RemoteEcho as the Echo implementation.
 */
package com.mideren.framework.rpc.test;

import com.mideren.framework.rpc.RPC;
import com.mideren.framework.rpc.support.Server;

public class ServerTest {
	public static void main(String[] args) {
		Server server = new RPC.RPCServer(10001);
	    server.register(Echo.class, RemoteEcho.class);
	    server.start();
	}
}
