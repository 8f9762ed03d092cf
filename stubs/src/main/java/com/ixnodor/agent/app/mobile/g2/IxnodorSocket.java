package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * Stand-in for the monitoring agent's socket (outside code, not served): a plain Socket that
 * records its connection as a "nest_socket" event when SocketInjector reports it.
 */
public class IxnodorSocket extends Socket {

	public IxnodorSocket() {
		super();
	}

	public IxnodorSocket(Proxy proxy) {
		super(proxy);
	}

	public IxnodorSocket(SocketImpl impl) throws SocketException {
		super(impl);
	}

	public IxnodorSocket(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}

	public IxnodorSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
		super(host, port, localAddr, localPort);
	}

	@SuppressWarnings("deprecation")
	public IxnodorSocket(String host, int port, boolean stream) throws IOException {
		super(host, port, stream);
	}

	public IxnodorSocket(InetAddress address, int port) throws IOException {
		super(address, port);
	}

	public IxnodorSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
		super(address, port, localAddr, localPort);
	}

	@SuppressWarnings("deprecation")
	public IxnodorSocket(InetAddress host, int port, boolean stream) throws IOException {
		super(host, port, stream);
	}

	/**
	 * Records the connection made by the constructor: start time and connect duration in ms.
	 */
	public void SocketConnect(long startConnectTimeMilli, float connectDurationMilli) {
		MSocketEvent e = new MSocketEvent();
		e.serverIP = getInetAddress().getHostAddress();
		e.serverPort = getPort();
		e.sockID = SocketInjector.initSocketID(e.serverIP);
		e.socketStatus = "1";
		e.className = "";
		e.methodName = "";
		e.clientIP = getLocalAddress().getHostAddress();
		e.clientPort = getLocalPort();
		e.startConnectTimeMilli = startConnectTimeMilli;
		e.mDNSTimeMilli = SocketInjector.getDuration(SocketInjector.getKey(getInetAddress()));
		e.mConnectDurationTimeMilli = connectDurationMilli;
		e.exceptionInfo = "";
		MobileDispatcher.dbinsert(e.toStringConnecting(), "nest_socket");
	}
}
