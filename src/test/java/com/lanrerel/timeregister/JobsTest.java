/*
 * Starts each timeregister job through Main.main, Test.main or the JPunchClient constructor, and
 * expects a SecurityException whose message names the refused class. The default uncaught
 * exception handler and the locale are kept before each test and restored after it, together with
 * the two system properties the tests set. That way nothing a job changes leaks into later tests.
 */
package com.lanrerel.timeregister;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.net.NetConnection;
import com.lanrerel.net.NetConnectionHandler;
import com.lanrerel.net.NetConnectionServer;
import com.lanrerel.util.TimeSystem;
import com.lanrerel.util.logging.Logger;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started jobs: each licensed one ends at the licence refusal. */
class JobsTest {
	/**
	 * An in-memory H2 database, filled by running the example SQL script when the connection
	 * opens.
	 */
	static final String ODBC_URL = "jdbc:h2:mem:punch;"
		+ "INIT=RUNSCRIPT FROM 'examples/timeregister/timeregister.sql'";

	Thread.UncaughtExceptionHandler handler;
	Locale locale;

	@BeforeEach
	void keep() {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		locale = Locale.getDefault();
	}

	@AfterEach
	void restore() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
		Locale.setDefault(locale);
		System.clearProperty("com.lanrerel.net.ntp.port");
		System.clearProperty("odbc.timeregister");
	}

	static void assertRefused(String licensee, Executable job) {
		SecurityException ex = assertThrows(SecurityException.class, job::run);
		assertTrue(ex.getMessage().contains(licensee), ex.getMessage());
	}

	/**
	 * Like Runnable, but run may throw checked exceptions.
	 */
	interface Executable {
		void run() throws Exception;
	}

	@Test
	void fileServerIsStartedAndRefused(@TempDir File dir) throws Exception {
		int ntpPort;
		// Finds a free UDP port for the time service that the file server starts.
		try (DatagramSocket s = new DatagramSocket(0)) {
			ntpPort = s.getLocalPort();
		}
		System.setProperty("com.lanrerel.net.ntp.port", String.valueOf(ntpPort));
		File data = new File(dir, "punchdata.obj");
		assertRefused("PunchDBServer", () -> Main.main(new String[] {"server", "file", data.getPath()}));
		// The data file already exists when the refusal comes.
		assertTrue(data.exists());
		// the refused server leaves no time service behind
		new DatagramSocket(ntpPort).close();
	}

	@Test
	void odbcServerOpensTheExampleDatabaseAndIsRefused() {
		// The ODBC jobs open this in-memory database.
		System.setProperty("odbc.timeregister", ODBC_URL);
		assertRefused("OdbcPunchDB",
			() -> Main.main(new String[] {"server", "odbc", "examples/timeregister/punch.ini"}));
	}

	@Test
	void standaloneTestIsRefused() {
		System.setProperty("odbc.timeregister", ODBC_URL);
		assertRefused("OdbcPunchDB", () -> com.lanrerel.timeregister.Test.main(new String[0]));
	}

	@Test
	void clientConnectsAndIsRefused() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NetConnectionHandler none = new NetConnectionHandler() {
			public void handleMessage(Object message, NetConnection con) {}
			public void connectionLost(NetConnection con) {}
		};
		// A server with a handler that ignores everything, and with PunchDBServer's signature, so
		// the client can connect before it is refused.
		NetConnectionServer server = new NetConnectionServer(port, none,
			PunchDBServer.signature, new Logger());
		server.start();
		assertRefused("PunchDBClient",
			() -> Main.main(new String[] {"client", "home", "localhost", String.valueOf(port)}));
	}

	@Test
	void punchClockIsRefused(@TempDir File dir) throws Exception {
		FilePunchDB db = new FilePunchDB(new File(dir, "punchdata.obj"));
		assertRefused("JPunchClock",
			() -> new JPunchClient(new PunchStation(db, "home", TimeSystem.systemTime)));
	}
}
