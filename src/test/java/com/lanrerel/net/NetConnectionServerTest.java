/*
 * Checks NetConnectionServer and SocketConnection on a loopback port using a shared signature
 * string. An echo handler records each message and sends it back. A log writer records the number
 * of server connections whenever a CONFIG entry is logged, which shows that one connection was
 * registered and that it was counted at that moment. The second test shows that a client with
 * another signature, or with no server, gets an IOException and the handler hears nothing.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.logging.AbstractLogWriter;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NetConnectionServerTest {
	static final String SIG = "test.signature";

	/**
	 * Returns a port that is free at this moment; the socket is closed so the server can bind it.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Notes every message and sends it back. */
	static class EchoHandler implements NetConnectionHandler {
		List<Object> received = new ArrayList<Object>();
		CountDownLatch lost = new CountDownLatch(1);

		/**
		 * Synchronized so that connection threads add to the list one at a time.
		 */
		public synchronized void handleMessage(Object message, NetConnection con) {
			received.add(message);
			try {
				con.sendMessage(message);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}

		public void connectionLost(NetConnection con) {
			lost.countDown();
		}
	}

	@Test
	void objectsPassBothWaysAndConnectionIsCountedUntilLost() throws Exception {
		EchoHandler handler = new EchoHandler();
		final List<Integer> countsAtConfig = new ArrayList<Integer>();
		Logger logger = new Logger();
		int port = freePort();
		final NetConnectionServer server = new NetConnectionServer(port, handler, SIG, logger);
		// The writer refers to server, so it is added once server exists, and before start so it
		// sees the connection being logged.
		logger.addWriter(new AbstractLogWriter() {
			public void writeLogEntry(Object entry) {
				if (((LogEntry)entry).getLevel().equals(Level.CONFIG))
					countsAtConfig.add(server.getNetConnections().size());
			}
		});
		server.start();

		SocketConnection con = SocketConnection.createConnection("localhost", port, SIG);
		ArrayList<String> list = new ArrayList<String>();
		list.add("first");
		con.sendMessage(list);
		assertEquals(list, con.readMessage());
		// the same object changed must arrive changed, not as a back-reference to the old one
		list.add("second");
		con.sendMessage(list);
		assertEquals(list, con.readMessage());

		assertEquals(1, server.getNetConnections().size());
		assertNotNull(server.getNetConnections().iterator().next().getSocket());
		assertEquals(List.of(1), countsAtConfig);

		con.close();
		// close drops the socket reference, and the server then notices the loss, calls
		// connectionLost and removes the connection from its set.
		assertNull(con.getSocket());
		assertTrue(handler.lost.await(5, TimeUnit.SECONDS));
		assertTrue(server.getNetConnections().isEmpty());
		assertThrows(IOException.class, () -> con.sendMessage("after close"));
	}

	@Test
	void wrongSignatureIsRefused() throws Exception {
		EchoHandler handler = new EchoHandler();
		int port = freePort();
		new NetConnectionServer(port, handler, SIG, new Logger()).start();

		assertThrows(IOException.class,
			() -> SocketConnection.createConnection("localhost", port, "other.signature"));
		assertThrows(IOException.class,
			() -> SocketConnection.createConnection("localhost", freePort(), SIG));
		assertTrue(handler.received.isEmpty());
	}
}
