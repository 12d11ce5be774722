/*
 * Contract shared by the client-side RPC proxy and the server-side RemoteEcho.
 */
package com.mideren.framework.rpc.test;

public interface Echo {
    public String test(String echo);
}
