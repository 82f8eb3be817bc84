package com.lanrerel.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * A NetConnection on a TCP socket that sends serialized objects. Both sides begin by
 * sending their signature; a connection whose signatures differ is refused.
 */
public class SocketConnection extends NetConnection {
	Socket socket;
	String peer;
	ObjectOutputStream out;
	ObjectInputStream in;

	/** Wraps a connected socket; no signature is exchanged here. */
	public SocketConnection(Socket socket) throws IOException {
		this.socket = socket;
		peer = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	/**
	 * Connects to a NetConnectionServer and exchanges the signature with it.
	 * @throws IOException if the server can't be reached or answers with another signature
	 */
	public static SocketConnection createConnection(String host, int port, String signature)
		throws IOException {
		SocketConnection con = new SocketConnection(new Socket(host, port));
		try {
			con.sendMessage(signature);
			Object answer = con.readMessage();
			if (!signature.equals(answer))
				throw new IOException("signature refused by " + con.peer + ": " + answer);
		} catch (IOException ex) {
			con.close();
			throw ex;
		} catch (ClassNotFoundException ex) {
			con.close();
			throw new IOException(ex);
		}
		return con;
	}

	public synchronized void sendMessage(Object message) throws IOException {
		if (socket == null) throw new IOException("connection closed: " + peer);
		out.writeObject(message);
		// forget the objects sent so far, so a changed object is sent anew
		out.reset();
		out.flush();
	}

	public Object readMessage() throws IOException, ClassNotFoundException {
		if (socket == null) throw new IOException("connection closed: " + peer);
		return in.readObject();
	}

	public synchronized void close() {
		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException ignore) {}
		socket = null;
	}

	public Socket getSocket() {
		return socket;
	}

	public String toString() {
		return "connection to " + peer + (socket == null ? " (closed)" : "");
	}
}
