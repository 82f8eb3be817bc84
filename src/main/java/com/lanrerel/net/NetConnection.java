package com.lanrerel.net;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection over which whole objects are sent and read, one message at a time.
 * @see SocketConnection
 * @see NetConnectionServer
 */
public abstract class NetConnection {
	/** Sends one object to the other side. */
	public abstract void sendMessage(Object message) throws IOException;

	/** Waits for and returns the next object sent by the other side. */
	public abstract Object readMessage() throws IOException, ClassNotFoundException;

	/** Closes the connection; afterwards getSocket() returns null. */
	public abstract void close();

	/** Returns the underlying socket, null once the connection is closed. */
	public abstract Socket getSocket();
}
