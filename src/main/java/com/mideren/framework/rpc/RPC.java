/*
 * Lets a client call an interface's methods in another process. getProxy returns a dynamic proxy
 * that packs each call into an Invocation, sends it over a fresh socket and reads the answering
 * Invocation back on the same socket. RPCServer maps interface names to implementation classes,
 * grows a class-name filter pattern as services register, and runs each received call by
 * reflection; start hands the server to a Listener thread that reads isRunning.
 */
package com.mideren.framework.rpc;

import com.mideren.framework.execption.BaseException;
import com.mideren.framework.rpc.protocal.Invocation;
import com.mideren.framework.rpc.support.Listener;
import com.mideren.framework.rpc.support.Server;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Client proxy and server of the object-stream RPC: one socket, one Invocation each way, per call.
 */
public class RPC {

	@SuppressWarnings("unchecked")
	public static <T> T getProxy(final Class<T> clz, final String host, final int port) {
		// Proxy also routes toString, equals and hashCode here, so those travel to the server too.
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Invocation invo = new Invocation();
				invo.setInterfaces(clz);
				invo.setMethodName(method.getName());
				invo.setParameterTypes(method.getParameterTypes());
				invo.setParams(args);
				Socket socket = new Socket(host, port);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
					oos.writeObject(invo);
					oos.flush();
					// Created only after the request is flushed, because the constructor reads the
					// peer's stream header and would block if the server also waits to read first.
					ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
					Invocation answer = (Invocation) ois.readObject();
					// A false state, including the default of an answer never marked, becomes a
					// BaseException carrying the answer's message.
					if (!answer.isResultState()) {
						throw new BaseException(answer.getMessage());
					}
					return answer.getResult();
				} finally {
					socket.close();
				}
			}
		};
		return (T) Proxy.newProxyInstance(clz.getClassLoader(), new Class[] { clz }, handler);
	}

	public static class RPCServer implements Server {
		private int port;
		private boolean isRunning = false;
		private Map<String, Class> serviceEngine = new HashMap<String, Class>();
		private StringBuilder serialFilter = new StringBuilder(Invocation.class.getName()
				+ ";java.lang.*;java.util.*;java.math.*;java.time.*");

		public RPCServer(int port) {
			this.port = port;
		}

		public void start() {
			isRunning = true;
			new Listener(this).start();
		}

		/**
		 * The listener leaves its loop after the next request it accepts.
		 */
		public void stop() {
			isRunning = false;
		}

		public boolean isRunning() {
			return isRunning;
		}

		public int getPort() {
			return port;
		}

		/**
		 * Also lets requests hold the interface and the classes of the packages of its methods'
		 * parameter types.
		 */
		public void register(Class clz, Class clzImpl) {
			serviceEngine.put(clz.getName(), clzImpl);
			// Example: interface p.Foo with bar(String, q.Bar) appends ";p.Foo;java.lang.*;q.*"; a
			// package seen again is appended again, not merged.
			serialFilter.append(';').append(clz.getName());
			for (Method method : clz.getMethods()) {
				for (Class type : method.getParameterTypes()) {
					serialFilter.append(';').append(type.getPackageName()).append(".*");
				}
			}
		}

		public String getSerialFilter() {
			return serialFilter.toString();
		}

		/**
		 * Runs the call on a new instance of the registered implementation.
		 */
		public void call(Invocation invo) {
			Class clzImpl = serviceEngine.get(invo.getInterfaces().getName());
			if (clzImpl == null) {
				throw new BaseException("服务[" + invo.getInterfaces().getName() + "]未注册");
			}
			try {
				Method method = clzImpl.getMethod(invo.getMethodName(), invo.getParameterTypes());
				// A fresh instance per call, so the implementation needs a public no-argument
				// constructor and instance state doesn't carry over between calls.
				invo.setResult(method.invoke(clzImpl.newInstance(), invo.getParams()));
				invo.setResultState(true);
			} catch (Exception e) {
				throw new BaseException(e.toString(), e);
			}
		}
	}
}
