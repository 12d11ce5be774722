/*
 * Calls a remote Echo service through an RPC proxy and prints its six replies.
 */
package com.mideren.framework.rpc.test;

import com.mideren.framework.rpc.RPC;

public class ClientTest {
    public static void main(String[] args) {
        // Host and port must match where ServerTest listens, port 10001.
        Echo echo = RPC.getProxy(Echo.class, "127.0.0.1", 10001);
        System.out.println(echo.test("hello,rod0"));
        System.out.println(echo.test("hellow,rod1"));
        System.out.println(echo.test("hellow,rod2"));
        System.out.println(echo.test("hellow,rod3"));
        System.out.println(echo.test("hellow,rod4"));
        System.out.println(echo.test("hellow,rod5"));
    }

}
