/*
 * Starts the program: shows a splash screen, picks the config file, sends uncaught exceptions to a
 * log file beside it and opens the register window.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.Debug;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.gui.SplashScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/********************************************************************
 * Starts program
 ***********************************************************************/

class Main {

	static File configFile = new File(System.getProperty("user.dir"), "register.ini");

	/** ****************************************************************
	 * Main entry program
	 * 
	 * @param args
	 * @throws IOException
	 ******************************************************************* */
	public static void main(String args[]) throws IOException {
		SplashScreen.splash().disposeAfter(3000);
		// The first argument, if given, replaces the default register.ini in the working
		// directory.
		if (args.length > 0)
			configFile = new File(args[0]);
		// A missing config file only shows an error dialog, and startup then goes on with that
		// same path.
		try {
			if (!configFile.exists())
				throw new FileNotFoundException(configFile.toString());
		} catch (FileNotFoundException ex) {
			Menus.showExceptionDialog(ex);
		}
		// error.log goes in the config file's folder. For a bare file name the parent is null, so
		// the log path becomes relative to the working directory.
		Thread.setDefaultUncaughtExceptionHandler(new Debug.FileExceptionHandler(new File(configFile
				.getParentFile(), "error.log"), true));
		JCashRegister register = new JCashRegister(configFile);
		register.setVisible(true);
	}

}
