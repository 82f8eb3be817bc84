/*
 * Hand-run launcher that puts one PunchDB backend into the static db field and starts a Swing
 * front end on it. The backend is MySQL over JDBC, ODBC, an object file, or a client for a remote
 * RMI object. The scenario methods either set db themselves or, like normal(), need an init method
 * to have run first. main sets a German default locale and a dialog handler for uncaught
 * exceptions, runs test, which runs standalone, and prints the elapsed time.
 */
package com.lanrerel.timeregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.net.AtomicClock;
import com.lanrerel.util.Debug;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.JDBC;
import com.lanrerel.util.Stopwatch;
import com.lanrerel.util.TimeSystem;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.LogFile;
import com.lanrerel.util.logging.Logger;
import com.lanrerel.util.logging.StackTraceFileWriter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;

import javax.swing.JTabbedPane;

class Test {
	static File configFile = new File(
			"d:\\users\\user\\Projects\\java\\de\\example\\timeregister\\doc-files\\punch.ini");

	/**
	 * Directory that holds punchdata.obj for the file backend and the client's log file.
	 */
	static File baseDir = new File(
			"d:\\users\\user\\Projects\\example\\projekte\\timeregister");

	static String[] args;

	/**
	 * Shared backend written by the init methods and read by every scenario method.
	 */
	static PunchDB db;

	static String signature = null;
	
	static Logger logger = new Logger(new ConsoleLog());

	/**
	 * The keys match those the SQLPunchDB constructor reads, mapping to the users and userlog
	 * tables and their columns.
	 */
	static void initMySQLDB() throws IOException, SQLException {
		Properties props = new Properties();
		props.put("employeeTableName", "users");
		props.put("employeeNameField", "name");
		props.put("punchTableName", "userlog");
		props.put("punchEmployeeField", "employee");
		props.put("employeePasswordField", "password");

		props.put("punchTimeField", "time");
		props.put("punchCheckField", "check");
		props.put("punchLocationField", "location");

		db = new SQLPunchDB(JDBC.getMySQLConnection("java"), props);
	}

	/**
	 * Same table and column mapping as initMySQLDB, passed to OdbcPunchDB instead.
	 */
	static void initSQLDB() throws IOException, SQLException {
		Properties props = new Properties();
		props.put("employeeTableName", "users");
		props.put("employeeNameField", "name");
		props.put("punchTableName", "userlog");
		props.put("punchEmployeeField", "employee");
		props.put("employeePasswordField", "password");

		props.put("punchTimeField", "time");
		props.put("punchCheckField", "check");
		props.put("punchLocationField", "location");

		db = new OdbcPunchDB("timeregister", props);
	}

	static void initFileDB() throws IOException, FormatException {
		MyFile file = new MyFile(baseDir, "punchdata.obj");
		db = new FilePunchDB(file);
	}

	public static void initRMIDB() throws RemoteException,
			AlreadyBoundException, NotBoundException, AccessException,
			MalformedURLException {
		// A security manager is installed only when none is set yet.
		if (System.getSecurityManager() == null) {
			System.out.println("installing RMISecurityManager");
			System.setSecurityManager(new RMISecurityManager());
		}

		// Looks up the remote object on the local host's registry under RemotePunchDB.BINDING_NAME
		// and wraps it so the rest of the code can use it as a plain PunchDB.
		RemotePunchDB rdb = (RemotePunchDB) Naming
				.lookup("//localhost/" + RemotePunchDB.BINDING_NAME);

		db = new RemotePunchDBClient(rdb);
	}
	
	/**
	 * Exports the file backend over RMI. Naming.bind needs a running registry and throws
	 * AlreadyBoundException if the name is already taken.
	 */
	public static void rmiServer() throws FormatException, IOException, RemoteException, AlreadyBoundException, AccessException, MalformedURLException {
		initFileDB();
		
		if (System.getSecurityManager() == null) {
			System.out.println("installing RMISecurityManager");
			System.setSecurityManager(new RMISecurityManager());
		}

		RemotePunchDBImpl rpd = new RemotePunchDBImpl(db);
		Naming.bind(RemotePunchDB.BINDING_NAME, rpd);
	}

	static void normal() throws Exception {
		JTabbedPane tpane = new JTabbedPane();

		AtomicClock ac = new AtomicClock("localhost");
		// The true flag makes the timer a daemon, so it does not keep the JVM alive.
		Timer timer = new Timer(true);
		// The clock task runs at once and then every 43200000 milliseconds, which is twelve hours.
		timer.schedule(ac.createTimerTask(null), 0, 43200000);

		// Both tabs work on the same db, which an init method must have set beforehand.
		tpane.addTab("PunchClock", new JPunchClock(new PunchStation(db, "here", ac, logger)));
		tpane.addTab("Analyser", new JPunchDataAnalyser(db));

		JMainFrame frame = new JMainFrame(tpane, true, false);
		frame.setName("PunchClock");
		frame.pack();
		frame.setVisible(true);
	}

	static void server() throws Exception {
		initSQLDB();
		
		// Null filters give an unfiltered query, so every stored punch is checked before the
		// server window opens.
		db.retrievePunchData(null, null, null, null).verifyConsistency();
		System.out.println("consistency verified");

		logger.addWriter(new StackTraceFileWriter(new File("d:\\temp\\exceptions.txt")));
		
		JPunchServer server = new JPunchServer(db, logger);
		server.setVisible(true);
	}

	static void client(boolean admin) throws Exception {
		// Connects to a server on the local host at the standard port, and logs to a file in
		// baseDir.
		JPunchClient client = new JPunchClient("here", "localhost",
				JPunchServer.getStandardPort(), new Logger(new LogFile(new File(baseDir, "javaClient.log"))));
		client.setAnalyserEnabled(admin);
		client.setVisible(true);
	}

	/**
	 * Runs a server and two clients in one JVM, the first without the analyser and the second with
	 * it.
	 */
	static void network() throws Exception {
		Debug.showMemoryGauge();
		server();
		client(false);
		client(true);
	}

	/**
	 * Connects the client directly to the ODBC backend without a server, and uses the system clock
	 * for punch times.
	 */
	static void standalone() throws Exception {
		initSQLDB();

		new JPunchClient(new PunchStation(db, "here", TimeSystem.systemTime, new Logger(new ConsoleLog())))
				.setVisible(true);
	}

	static void test(String[] args) throws Exception {
		standalone();

	}

	/**
	 * Prints the analyser's working time next to the summed lengths of its work units, so the two
	 * can be compared.
	 */
	static void temp() throws Exception {
		initSQLDB();
		
		PunchDataAnalyser analyser = db.retrievePunchData(null, null, null, null);
		System.out.println("working time: " + Stopwatch.timeAsString(analyser.getWorkingTime()));
		long total = 0;
		
		for(WorkUnit u : analyser.getWorkUnits()) {
			total += u.getLength();
		}
		
		System.out.println("units length: " + Stopwatch.timeAsString(total));
	}

	public static void main(String[] args) throws Exception {
		Locale.setDefault(Locale.GERMANY);
		Thread.setDefaultUncaughtExceptionHandler(Debug.dialogExceptionHandler);

		Stopwatch sw = new Stopwatch();
		Test.args = args;

		test(args);

		System.out.println("done in " + sw.elapsedAsString());
	}

}
