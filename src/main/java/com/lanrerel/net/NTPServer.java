package com.lanrerel.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * A small SNTP server (RFC 4330) that answers time requests with this machine's clock.
 * It listens on UDP port getStandardPort(), which AtomicClock(host) asks by default.
 */
public class NTPServer implements Runnable {
	/** seconds from 1900 (NTP era) to 1970 (Java time) */
	static final long OFFSET_1900 = 2208988800L;

	DatagramSocket socket;

	/** Opens the UDP port; requests are answered once run() is called. */
	public NTPServer() throws IOException {
		socket = new DatagramSocket(getStandardPort());
	}

	/**
	 * Returns the port of the time service: the system property com.lanrerel.net.ntp.port,
	 * else 1123, which needs no privileges (real NTP uses 123).
	 */
	public static int getStandardPort() {
		return Integer.getInteger("com.lanrerel.net.ntp.port", 1123);
	}

	/** Answers requests until the socket is closed. */
	public void run() {
		byte[] buf = new byte[48];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				long received = System.currentTimeMillis();
				// only client requests (mode 3) of full length are answered
				if (packet.getLength() < 48 || (buf[0] & 7) != 3) continue;
				byte[] reply = new byte[48];
				reply[0] = (byte)((buf[0] & 0x38) | 4); // same version, mode 4: server
				reply[1] = 1;                           // stratum 1: own reference clock
				reply[3] = -20;                         // precision about 1 ms
				System.arraycopy("LOCL".getBytes(), 0, reply, 12, 4);
				writeTimestamp(reply, 16, received);
				System.arraycopy(buf, 40, reply, 24, 8); // originate = client's transmit time
				writeTimestamp(reply, 32, received);
				writeTimestamp(reply, 40, System.currentTimeMillis());
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (SocketException ex) {
				if (socket.isClosed()) return;
			} catch (IOException ignore) {
				// a failed answer only concerns that one request
			}
		}
	}

	/** Writes Java time in ms as an NTP timestamp (seconds since 1900, 32-bit fraction). */
	static void writeTimestamp(byte[] buf, int offset, long millis) {
		long seconds = millis / 1000 + OFFSET_1900;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buf[offset + 3 - i] = (byte)(seconds >>> (8 * i));
			buf[offset + 7 - i] = (byte)(fraction >>> (8 * i));
		}
	}

	/** Reads an NTP timestamp as Java time in ms. */
	static long readTimestamp(byte[] buf, int offset) {
		long seconds = 0, fraction = 0;
		for (int i = 0; i < 4; i++) {
			seconds = (seconds << 8) | (buf[offset + i] & 0xff);
			fraction = (fraction << 8) | (buf[offset + 4 + i] & 0xff);
		}
		return (seconds - OFFSET_1900) * 1000 + (fraction * 1000 + 0x80000000L) / 0x100000000L;
	}
}
