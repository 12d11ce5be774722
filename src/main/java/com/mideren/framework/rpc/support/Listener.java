/*
 * Runs the RPC server's accept loop on its own thread: it opens a ServerSocket on the server's
 * port and serves one connection at a time. For each one it reads one serialized Invocation,
 * passes it to Server.call and writes an Invocation back before closing the connection. A read or
 * call failure is answered with a new Invocation whose state is false and whose message carries
 * the exception text. The loop checks isRunning only between connections, because accept blocks.
 */
package com.mideren.framework.rpc.support;

import com.mideren.framework.rpc.protocal.Invocation;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Listener extends Thread {
	
	private static Log log = LogFactory.getLog(Listener.class);

	private ServerSocket socket;

	private Server server;

	public Listener(Server server) {
		this.server = server;
	}

	@Override
	public void run() {
		if (log.isInfoEnabled()) {
			log.info("启动服务器中,打开端口：" + server.getPort());
		}
		try {
			socket = new ServerSocket(server.getPort());
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("启动服务器失败", e);
			}
			// If the port cannot be opened, the thread ends without serving.
			return;
		}
		Socket client = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		Invocation invo = null;
		while (server.isRunning()) {
			boolean exec = true;
			try {
				client = socket.accept();
				if (log.isDebugEnabled()) {
					log.debug("接收到新的请求");
				}
				try {
					ois = new ObjectInputStream(client.getInputStream());
					// only the classes that the server's services take are read
					ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(server.getSerialFilter() + ";!*"));
					invo = (Invocation) ois.readObject();
					if (log.isDebugEnabled()) {
						log.debug("新请求：" + invo);
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("获取请求数据发生异常", e);
					}
					exec = false;
					invo = new Invocation();
					invo.setResultState(false);
					invo.setMessage("获取请求数据发生异常,异常信息:" + e.getMessage());
				}
				if (exec) {
					try {
						server.call(invo);
					} catch (Exception e) {
						if (log.isErrorEnabled()) {
							log.error("调用业务服务发生异常", e);
						}
						invo = new Invocation();
						invo.setResultState(false);
						invo.setMessage("调用业务服务发生异常,异常信息:" + e.getMessage());
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("执行结果为state=[" + invo.isResultState() + "]message=[" + invo.getMessage() + "]result=["
							+ invo.getResult() + "]");
				}
				// After a successful call, the object read from the request is the one sent back.
				oos = new ObjectOutputStream(client.getOutputStream());
				oos.writeObject(invo);
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("服务处理失败", e);
				}
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
					}
					ois = null;
				}
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
					}
					oos = null;
				}
				// Each connection is closed here whether or not the reply was written.
				if (client != null) {
					try {
						client.close();
					} catch (Exception e) {
					}
					client = null;
				}
			}
		}
		try {
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("关闭服务器socket发生异常", e);
			}
		}
	}

}
