/*
 * Serves a file-backed punch database through an RMI registry on a free local port and uses it
 * through RemotePunchDBClient. The client reads names and the last punch and forwards a punch that
 * reaches the server's database. It passes back a FormatException for an out-of-order punch and
 * refuses delete. The finally block unexports both the implementation and the registry so the port
 * is released.
 */
package com.lanrerel.timeregister;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.FormatException;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemotePunchDBTest {
	static final long HOUR = PunchDataAnalyserTest.HOUR;

	@Test
	void clientReadsAndPunchesThroughRMI(@TempDir File dir) throws Exception {
		int port;
		// Port 0 makes the system choose a free port. The socket is closed at once so the registry
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FilePunchDB db = new FilePunchDB(new File(dir, "punchdata.obj"));
		db.punch(PunchDataAnalyserTest.pd("anna", 8 * HOUR, true));
		Registry registry = LocateRegistry.createRegistry(port);
		RemotePunchDBImpl impl = new RemotePunchDBImpl(db);
		try {
			registry.bind(RemotePunchDB.BINDING_NAME, impl);
			PunchDB client = new RemotePunchDBClient(
				RemotePunchDBClient.getRemoteObject("localhost:" + port));

			assertArrayEquals(new String[] {"anna"}, client.getEmployeeNames());
			assertEquals(db.getLastPunch("anna"), client.getLastPunch("anna"));
			client.punch(PunchDataAnalyserTest.pd("anna", 12 * HOUR, false));
			// The 12:00 check-out closes anna's 8:00 check-in, giving 4 h. The next line shows the
			// punch was stored in the server-side db.
			assertEquals(4 * HOUR, client.retrievePunchData("anna", null, null, null).getWorkingTime());
			assertEquals(2, db.retrievePunchData(null, null, null, null).size());

			assertThrows(FormatException.class,
				() -> client.punch(PunchDataAnalyserTest.pd("anna", 11 * HOUR, true)));
			assertThrows(UnsupportedOperationException.class,
				() -> client.delete(db.getLastPunch("anna")));
		} finally {
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
