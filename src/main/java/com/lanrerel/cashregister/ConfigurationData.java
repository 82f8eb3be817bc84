package com.lanrerel.cashregister;

import com.lanrerel.util.logging.Logger;

import java.io.File;

import javax.swing.InputMap;

/**
 * The settings a register works with: user, location, directories, database and key bindings.
 */
public interface ConfigurationData {
	public String getCurrentUser();

	public String getLocation();

	public File getBaseDir();

	public File getBackupDir();

	public Logger getLogger();

	public RegisterDB getDatabase();

	public InputMap getInputMap();

	public String[] getEnabledActionKeys();

	public String[] getCustomers();
}
