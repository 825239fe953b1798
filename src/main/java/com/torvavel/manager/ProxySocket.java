/*
 * Holds up to three reusable TCP connections to one service, a status socket and two info sockets,
 * which subclasses share across calls. Each open method creates a socket only when its field is
 * null or already closed, and sets its read timeout. Subclasses can therefore call it before every
 * request and keep using a live connection. After closeSocket the field still holds the closed
 * socket, and the next open call replaces it because isClosed is true.
 */
package com.torvavel.manager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ProxySocket {

	protected Socket socketStatus = null;
	protected Socket socketInfo1 = null;
	protected Socket socketInfo2 = null;

	/**
	 * 
	 * @param adresse
	 *            adresse du serveur à joindre
	 * @param port
	 *            port to joindre
	 * @param timeout
	 *            delai de lecture en millisecondes
	 */
	public void openSocketStatus(InetAddress adresse, int port, int timeout)
			throws UnknownHostException, IOException {
		// A closed socket counts the same as none, so a connection shut after an error is replaced
		// here instead of being reused.
		if (socketStatus == null || socketStatus.isClosed()) {
			socketStatus = new Socket(adresse, port);
			// Timeout in milliseconds: a blocking read on this socket fails with
			// SocketTimeoutException after this delay instead of waiting forever.
			socketStatus.setSoTimeout(timeout);
			LogDebugTorvavel.printlnOut("Nouvelle socket status adresse="
					+ adresse.getHostAddress() + " port serveur=" + port);
		}
	}

	public void openSocketInfo1(InetAddress adresse, int port, int timeout)
			throws UnknownHostException, IOException {
		if (socketInfo1 == null || socketInfo1.isClosed()) {
			socketInfo1 = new Socket(adresse, port);
			socketInfo1.setSoTimeout(timeout);
		}
	}

	public void openSocketInfo2(InetAddress adresse, int port, int timeout)
			throws UnknownHostException, IOException {
		if (socketInfo2 == null || socketInfo2.isClosed()) {
			socketInfo2 = new Socket(adresse, port);
			socketInfo2.setSoTimeout(timeout);
		}
	}

	/**
	 * Null is ignored and a failing close only prints its stack trace, so error paths can call
	 * this on any field without a try block.
	 */
	public void closeSocket(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Socket getSocketStatus() {
		return socketStatus;
	}

	public void setSocketStatus(Socket socketStatus) {
		this.socketStatus = socketStatus;
	}

	public Socket getSocketInfo1() {
		return socketInfo1;
	}

	public void setSocketInfo1(Socket socketInfo1) {
		this.socketInfo1 = socketInfo1;
	}

	public Socket getSocketInfo2() {
		return socketInfo2;
	}

	public void setSocketInfo2(Socket socketInfo2) {
		this.socketInfo2 = socketInfo2;
	}

	

}
