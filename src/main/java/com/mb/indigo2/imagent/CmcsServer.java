/*
 * Runs a listening thread that binds a server socket and hands each accepted connection to a new
 * dispatcher thread with its own communicator. The setters must run before start, because binding
 * and accepting read the port, address, reuse flag, timeout and heartbeat type. A failed bind ends
 * the process with status 1. stopServer ends the accept loop.
 */
package com.mb.indigo2.imagent;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsServer extends Thread {
	private final Log log = LogFactory.getLog(CmcsServer.class);
	private ExecutorService pool = Executors.newFixedThreadPool(15);
	
	/**
	 * Port 0 lets the system pick a free port at bind time.
	 */
	private int PORT = 0;
	private int SOCKET_TIMEOUT = 10000;

	private volatile boolean serverFlag = true;
	private boolean isReuseAddress = false;
	private ServerSocket sc;
	private String baseCharacterSet = "euc-kr";
	private String encodingCharacterSet = "8859_1";

	private InetAddress bindAddress;
	private String heartbeatMsgType;

	public void setPort(int port) {
		this.PORT = port;
	}
	
	
	public void setTimeOut(int time) {
		// Takes seconds and stores milliseconds, so 30 becomes 30000.
		this.SOCKET_TIMEOUT = time*1000;
	}
	
	public void setBindAddress(String host) throws Exception {
		bindAddress = InetAddress.getByName(host);
	}

	public void setBaseCharacterSet(String baseCharacterSet) {
		this.baseCharacterSet = baseCharacterSet;
	}

	public void setEncodingCharacterSet(String encodingCharacterSet) {
		this.encodingCharacterSet = encodingCharacterSet;
	}

	@Override
	public void run() {
		try {
			startServer();
		} catch (Exception e) {
			log.debug("Instance Management server start fail");
			log.error(e.getMessage(), e);
			System.exit(1);
		}
	}

	private void startServer() {
		try {
			log.debug("Instance Management server start");
			sc = new ServerSocket();
			// Address reuse must be set before bind to take effect. A null bindAddress binds all
			// local addresses, and 50 is the pending-connection backlog.
			sc.setReuseAddress(isReuseAddress);
			sc.bind(new InetSocketAddress(bindAddress, PORT), 50);
			listening();
		} catch (Exception e) {
			log.fatal("Instance Management server start fail");
			log.error(e.getMessage(), e);

			System.exit(1);// 비상종료
		}
	}

	protected void listening() {
		while (serverFlag) {
			try {
				Socket client = sc.accept();
				// Limits each blocking read on this client, so an idle client makes receive throw
				// and its dispatcher closes the socket.
				client.setSoTimeout(SOCKET_TIMEOUT);
				CmcsComunicator cmcCom = new CmcsComunicator(client);
				CmcsDispatcher cmcsDis = new CmcsDispatcher(cmcCom);
				cmcsDis.setName("imagent");
				cmcsDis.setHeartbeatMsgType(heartbeatMsgType);
				cmcsDis.start();

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public boolean stopServer() {
		// Closing the socket makes a blocked accept throw; the loop logs it, sees the cleared flag
		// and returns.
		this.serverFlag = false;
		try {
			sc.close();
		} catch (Exception e) {
		} finally {
			sc = null;
		}
		try {
			pool.shutdownNow();
		} catch (Exception e) {
			log.debug(e);
		}
		return true;
	}


	public boolean isReuseAddress() {
		return isReuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress) {
		this.isReuseAddress = reuseAddress;
	}

	public String getHeartbeatMsgType() {
		return heartbeatMsgType;
	}

	public void setHeartbeatMsgType(String heartbeatMsgType) {
		this.heartbeatMsgType = heartbeatMsgType;
	}

}
