/*
 * A timer task that logs the register out: it moves the work onto the Swing event thread, logs
 * which user timed out, then logs out and repaints.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.logging.Level;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** ********************************************************************
 * Logs out the current user of the cash register when it fires.
 *********************************************************************** */

class LogoutTimer extends TimerTask {
	
			JCashRegister register;
			public LogoutTimer(JCashRegister register)
			{
				this.register = register;
			}
			/**
			 * Runs on the timer's own thread, so Swing work is handed over to invokeLater rather
			 * than done here.
			 */
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						// Holds the register's lock so the logout cannot interleave with other
						// code that synchronizes on the same register.
						synchronized(register) {
							// The timeout is only logged when a register panel exists, because the
							// logger and user come from its configuration, but logout always runs.
							if (register.registerPanel != null) {
								ConfigurationData config = register.registerPanel.getConfiguration();
								config.getLogger().log(this, Level.CONFIG, "Cash Register user timed out: "+config.getCurrentUser());
							}
							register.logout();
							register.repaint();
						}
					}
					
				});
			}
		}
