package com.lanrerel.net;

import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Accepts SocketConnections on a port. Each connection that sends the right signature
 * gets its own thread, which passes every object read to the NetConnectionHandler.
 */
public class NetConnectionServer extends Thread {
	ServerSocket serverSocket;
	NetConnectionHandler handler;
	String signature;
	Logger logger;
	ArrayList<NetConnection> connections = new ArrayList<NetConnection>();

	/** Opens the port; connections are accepted once the thread is started. */
	public NetConnectionServer(int port, NetConnectionHandler handler, String signature,
		Logger logger) throws IOException {
		super("NetConnectionServer:" + port);
		if (handler == null) throw new NullPointerException("handler must not be null");
		this.handler = handler;
		this.signature = signature;
		this.logger = logger;
		serverSocket = new ServerSocket(port);
		setDaemon(true);
	}

	public void run() {
		logger.log(this, Level.NORMAL, "serving on port " + serverSocket.getLocalPort());
		while (true) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException ex) {
				logger.log(this, ex);
				return;
			}
			Thread t = new Thread("connection " + socket.getRemoteSocketAddress()) {
				public void run() {serve(socket);}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	//checks the signature, then reads messages until the connection ends
	void serve(Socket socket) {
		SocketConnection con;
		try {
			con = new SocketConnection(socket);
			Object sig = con.readMessage();
			if (!signature.equals(sig)) {
				logger.log(this, Level.WARNING, "wrong signature from " + con + ": " + sig);
				con.sendMessage(signature);
				con.close();
				return;
			}
			con.sendMessage(signature);
		} catch (Exception ex) {
			logger.log(this, ex);
			try {socket.close();} catch (IOException ignore) {}
			return;
		}
		synchronized (connections) {connections.add(con);}
		logger.log(this, Level.CONFIG, "connection established: " + con);
		try {
			while (true) handler.handleMessage(con.readMessage(), con);
		} catch (Exception ex) {
			if (con.getSocket() != null) logger.log(this, Level.FINE, "connection ended: " + ex);
		} finally {
			synchronized (connections) {connections.remove(con);}
			con.close();
			handler.connectionLost(con);
		}
	}

	/** Returns a copy of the list of open connections. */
	public Collection<NetConnection> getNetConnections() {
		synchronized (connections) {
			return new ArrayList<NetConnection>(connections);
		}
	}
}
