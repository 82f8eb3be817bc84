/*
 * Checks AtomicClock against two loopback time servers. One is the project's NTPServer, on a port
 * passed through a system property; the other is a hand-built, one-shot UDP responder whose
 * timestamps run one hour ahead. Each sync runs the clock's timer task directly rather than on a
 * timer, and results are compared with system time within one second.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.logging.AbstractLogWriter;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AtomicClockTest {
	static final long HOUR = 3600000L;

	@Test
	void syncsToLocalNTPServer() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that is free at this moment,
		// for NTPServer to take.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		// The server, and the clock given no port, find the port through this property; it is
		// cleared in finally so later tests do not inherit it.
		System.setProperty("com.lanrerel.net.ntp.port", String.valueOf(port));
		try {
			NTPServer ntp = new NTPServer();
			Thread t = new Thread(ntp);
			t.setDaemon(true);
			t.start();

			final List<String> log = new ArrayList<String>();
			Logger logger = new Logger();
			logger.addWriter(new AbstractLogWriter() {
				public void writeLogEntry(Object entry) {
					log.add(((LogEntry)entry).getLevel() + " " + ((LogEntry)entry).getMessage());
				}
			});
			AtomicClock clock = new AtomicClock("localhost");
			clock.createTimerTask(logger).run();

			assertEquals(1, log.size());
			assertTrue(log.get(0).startsWith("FINE clock synchronized"), log.get(0));
			assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 1000);
		} finally {
			System.clearProperty("com.lanrerel.net.ntp.port");
		}
	}

	/** A time server one hour ahead: the clock follows it, then falls back when it is gone. */
	@Test
	void takesServerOffsetAndFallsBackWhenServerIsGone() throws Exception {
		final DatagramSocket fake = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		fake.setSoTimeout(5000);
		Thread t = new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[48];
					DatagramPacket p = new DatagramPacket(buf, 48);
					fake.receive(p);
					byte[] reply = new byte[48];
					reply[0] = 0x1c;
					long now = System.currentTimeMillis() + HOUR;
					// Offsets 32 and 40 are the receive and transmit timestamp fields of the
					// 48-byte NTP packet; both carry the shifted time, so the clock sees a server
					// one hour ahead.
					NTPServer.writeTimestamp(reply, 32, now);
					NTPServer.writeTimestamp(reply, 40, now);
					fake.send(new DatagramPacket(reply, 48, p.getSocketAddress()));
				} catch (Exception ignore) {}
			}
		};
		t.start();
		AtomicClock clock = new AtomicClock("127.0.0.1", fake.getLocalPort());
		// Before the first sync the clock has no offset and gives system time.
		assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 1000,
			"before the first sync the clock gives system time");

		clock.createTimerTask(null).run();
		assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis() - HOUR) < 1000);

		t.join();
		fake.close();
		// The responder answered once and its socket is now closed, so this sync fails and the
		// clock drops the hour and returns to system time.
		clock.createTimerTask(null).run();
		assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 1000);
	}
}
