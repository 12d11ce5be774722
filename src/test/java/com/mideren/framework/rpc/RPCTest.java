/*
 * Starts one RPC server on a free port for the whole class and calls it through proxies from
 * RPC.getProxy. The server maps Echo to RemoteEcho, and also maps Unknown to RemoteEcho, which
 * lacks Unknown's method; Runnable is not registered. The last test skips the proxy and writes an
 * Invocation straight to the socket. It checks how the server answers a parameter of a type the
 * method doesn't declare.
 */
package com.mideren.framework.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mideren.framework.execption.BaseException;
import com.mideren.framework.rpc.protocal.Invocation;
import com.mideren.framework.rpc.support.Server;
import com.mideren.framework.rpc.test.Echo;
import com.mideren.framework.rpc.test.RemoteEcho;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RPCTest {

	public interface Unknown {
		String nothing(String value);
	}

	private static Server server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; this socket is closed first, so the server
		// binds the same number afterwards.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new RPC.RPCServer(port);
		server.register(Echo.class, RemoteEcho.class);
		server.register(Unknown.class, RemoteEcho.class);
		server.start();
		// start may return before the server accepts connections; up to 100 tries 50 ms apart wait
		// about 5 seconds, and the loop ends quietly if none connects.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void echoAnswersFromTheServer() {
		Echo echo = RPC.getProxy(Echo.class, "localhost", port);
		assertEquals("from remote:a", echo.test("a"));
		assertEquals("from remote:b", echo.test("b"));
	}

	@Test
	public void unknownMethodAndUnregisteredInterfaceFail() {
		try {
			RPC.getProxy(Unknown.class, "localhost", port).nothing("a");
			fail();
		} catch (BaseException e) {
			// Unknown.nothing has no match in RemoteEcho, so the message carries NoSuchMethod.
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchMethod"));
		}
		try {
			RPC.getProxy(Runnable.class, "localhost", port).run();
			fail();
		} catch (BaseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("java.lang.Runnable"));
		}
	}

	@Test
	public void aRequestHoldingAClassThatNoServiceTakesIsNotRead() throws Exception {
		Invocation invo = new Invocation();
		invo.setInterfaces(Echo.class);
		invo.setMethodName("test");
		invo.setParameterTypes(new Class[] { String.class });
		// A File where the method declares String; the server still answers with an Invocation,
		// with resultState false and a REJECTED message.
		invo.setParams(new Object[] { new File("a") });
		try (Socket socket = new Socket("localhost", port)) {
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeObject(invo);
			oos.flush();
			Invocation answer = (Invocation) new ObjectInputStream(socket.getInputStream()).readObject();
			assertFalse(answer.isResultState());
			assertTrue(answer.getMessage(), answer.getMessage().contains("REJECTED"));
		}
	}
}
