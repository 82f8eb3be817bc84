package com.lanrerel.net;

import com.lanrerel.util.TimeSystem;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.TimerTask;

/**
 * A TimeSystem that follows a time server by SNTP (RFC 4330). The clock keeps the offset
 * of the last synchronization; until one succeeds, and whenever one fails, it gives the
 * system time. Only the TimerTask from createTimerTask talks to the network.
 */
public class AtomicClock implements TimeSystem {
	/** wait at most this long for an answer */
	static int timeout = 5000;

	String host;
	int port;
	volatile long offset;

	/** Creates a clock that follows an Internet time server (pool.ntp.org, port 123). */
	public AtomicClock() {
		this("pool.ntp.org", 123);
	}

	/** Creates a clock that follows the NTPServer on the given host. */
	public AtomicClock(String host) {
		this(host, NTPServer.getStandardPort());
	}

	AtomicClock(String host, int port) {
		if (host == null) throw new NullPointerException("host must not be null");
		this.host = host;
		this.port = port;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + offset;
	}

	/**
	 * Returns a task that synchronizes this clock each time it runs.
	 * @param logger gets the outcome, may be null
	 */
	public TimerTask createTimerTask(final Logger logger) {
		return new TimerTask() {
			public void run() {
				try {
					offset = queryOffset();
					if (logger != null) logger.log(AtomicClock.this, Level.FINE,
						"clock synchronized with " + host + ", offset: " + offset + " ms");
				} catch (IOException ex) {
					offset = 0;
					if (logger != null) logger.log(AtomicClock.this, Level.WARNING,
						"time server " + host + " not reachable, using system time: " + ex);
				}
			}
		};
	}

	//asks the server once and returns how far its clock is ahead of ours
	long queryOffset() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(timeout);
			socket.connect(InetAddress.getByName(host), port);
			byte[] buf = new byte[48];
			buf[0] = 0x1b; // version 3, mode 3: client
			long sent = System.currentTimeMillis();
			NTPServer.writeTimestamp(buf, 40, sent);
			socket.send(new DatagramPacket(buf, buf.length));
			DatagramPacket packet = new DatagramPacket(new byte[48], 48);
			socket.receive(packet);
			long arrived = System.currentTimeMillis();
			byte[] r = packet.getData();
			if (packet.getLength() < 48 || (r[0] & 7) != 4)
				throw new IOException("not an NTP server answer");
			long received = NTPServer.readTimestamp(r, 32);
			long transmitted = NTPServer.readTimestamp(r, 40);
			return ((received - sent) + (transmitted - arrived)) / 2;
		} finally {
			socket.close();
		}
	}
}
