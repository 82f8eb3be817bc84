package com.lanrerel.net;

/**
 * Receives the messages that arrive on the connections of a NetConnectionServer.
 */
public interface NetConnectionHandler {
	/** Called for each object read from the given connection. */
	void handleMessage(Object message, NetConnection con);

	/** Called once the given connection has ended or failed. */
	void connectionLost(NetConnection con);
}
