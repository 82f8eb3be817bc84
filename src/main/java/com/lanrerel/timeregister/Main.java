/*
 * Starts the program as either a punch client window or a punch server window, chosen by the first
 * argument. The remaining arguments fill in defaults or choose a storage backend, and errors
 * nobody catches are sent to a file handler for error.log in the working directory.
 */
package com.lanrerel.timeregister;

import com.lanrerel.util.Debug;
import com.lanrerel.util.gui.SplashScreen;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.LogFile;
import com.lanrerel.util.logging.Logger;

import java.io.File;

class Main {
	public static void main(String[] args) throws Exception {
		// The splash is disposed 3000 ms later, so startup continues while it is still showing.
		SplashScreen.splash().disposeAfter(3000);
		Thread.setDefaultUncaughtExceptionHandler(new Debug.FileExceptionHandler(
			new File(System.getProperty("user.dir", ""), "error.log"), true));

		// Any first argument other than "client" or "server" gets past this check but then does
		// nothing beyond the splash.
		if (args.length == 0) throw new IllegalArgumentException("missing parameters");

		if (args[0].equals("client")) {
			String location = "home";
			String serverName = "localhost";
			// Each optional argument overrides one default in order. For example, "client office
			// srv 5000 log.txt" sets location office, host srv, port 5000, and adds a log file
			// next to the console log.
			int port = JPunchServer.getStandardPort();
			if (args.length > 1) location = args[1];
			if (args.length > 2) serverName = args[2];
			if (args.length > 3) port = Integer.parseInt(args[3]);
			Logger logger = new Logger(new ConsoleLog());
			if (args.length > 4) {
				logger.addWriter(new LogFile(new File(args[4])));
			}

			JPunchClient jpc = new JPunchClient(location, serverName, port,
				logger);
			jpc.setVisible(true);
		} else if (args[0].equals("server")) {
			PunchDB db = null;
			// The second argument selects the backend and the third gives its file: a data file
			// for "file", a properties file for "odbc".
			if (args[1].equals("file")) {
				db = new FilePunchDB(new File(args[2]));
			} else if (args[1].equals("odbc")) {
				db = new OdbcPunchDB(new File(args[2]));
			} else {
				System.out.println("not a valid option for a server PunchDB");
				return;
			}
			new JPunchServer(db).setVisible(true);
		}
	}
}
