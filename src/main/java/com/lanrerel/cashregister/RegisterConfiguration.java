/*
 * Holds one register's settings: user, location, configuration and backup directories, logger,
 * file database, input map with its enabled action keys, and the customer list. Both field-based
 * constructors set the basic values first and then call init, which builds everything else from
 * files in the base directory and in the user's subdirectory. setCurrentUser runs init again, so a
 * new user gets a fresh logger, database, input map and customer list. Logging, file and input-map
 * errors during building are rethrown as DBException.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.LogException;
import com.lanrerel.util.logging.LogFile;
import com.lanrerel.util.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.InputMap;

/**
	configuration data for cash registers
**/

public class
RegisterConfiguration
implements
	ConfigurationData
{
	// configuration file names
	public static final String inputMapFileName = "inputmap.ini";
	public static final String customerFileName = "customers.ini";
	
	//****************************************************************
	// attributes
	//****************************************************************
	
	private Logger logger;
	private File baseDir;
	private File backupDir;
	private RegisterDB database;
	private File inputMapFile;
	private File actionKeyFile;
	private String user;
	private String location;
	private RegisterInputMap inputMap;
	private String[] actionKeys;
	private String[] customers;
	private Properties props;
	
	static boolean fileVersion = false;

	//****************************************************************
	// public methods
	//****************************************************************
	
	public
	RegisterConfiguration(File propertiesFile) throws IOException
	{
		// The properties are loaded from the file and then handled exactly like the Properties
		// constructor.
		this( new MyFile(propertiesFile).loadProperties() );
	}
	
	public
	RegisterConfiguration(Properties props) throws DBException
	{
		this.user = props.getProperty("user");
		this.location = props.getProperty("location");
		String dirName = props.getProperty("configDir");
		// Without a configDir property baseDir is null, and files built from it then resolve
		// against the working directory.
		this.baseDir = dirName==null?null:new File(dirName);
		dirName = props.getProperty("backupDir");
		this.backupDir = dirName==null?null:new File(dirName);
		this.props = props;
		
		init();
	}
	
	public
	RegisterConfiguration(String user,String location,File baseDir,File backupDir) throws DBException
	{
		this.user = user;
		this.location = location;
		this.baseDir = baseDir;
		this.backupDir = backupDir;
		
		props = new Properties();
		init();
	}
	
	private
	void init() throws DBException
	{
		// The input map comes from the user's subdirectory when that directory exists, otherwise
		// from the base directory.
		inputMapFile = new File( getUserDir(baseDir,user),inputMapFileName );
		try {
			LogFile logFile;
			logFile = new LogFile(new File(baseDir,"messages.log") );
			logger = new Logger(logFile);
			logger.addWriter(new ConsoleLog());
			database = new FileRegisterDB(baseDir);
			setInputMap(new RegisterInputMap(inputMapFile));
			actionKeys = inputMap.getActionKeys();
			
			// Customer names from the base file and the user file are merged; the set removes
			// duplicates, which also covers the case where both paths point to the same file.
			HashSet<String> set = new HashSet<String>();
			MyFile customerFile = new MyFile(baseDir,customerFileName);
			if(customerFile.exists())
			{
				// Each non-empty line is one customer name; blank lines are skipped because the
				// tokenizer treats line breaks as separators.
				StringTokenizer st = new StringTokenizer(customerFile.getContentAsString(),"\r\n");
				while(st.hasMoreTokens()) set.add(st.nextToken());
			}
			customerFile = new MyFile(getUserDir(baseDir,user),customerFileName);
			if(customerFile.exists())
			{
				StringTokenizer st = new StringTokenizer(customerFile.getContentAsString(),"\r\n");
				while(st.hasMoreTokens()) set.add(st.nextToken());
			}
			customers = set.toArray(new String[set.size()]);
			// The names are sorted in plain String order, so upper-case names come before
			// lower-case ones.
			Arrays.sort(customers);
		}
		catch(LogException ex) {
			throw new DBException( ex );
		}
		catch(IOException ex) {
			throw new DBException( ex );
		}
		catch(IllegalArgumentException ex) {
			throw new DBException( ex );
		}
	}

	public
	String getProperty(String key)
	{
		return props.getProperty(key);
	}

	public
	void setInputMap(RegisterInputMap inputMap)
	{
		this.inputMap = inputMap;
		// The enabled keys are reloaded so they always match the map now in use.
		actionKeys = inputMap.getActionKeys();
	}
	
	public File getBaseDir() { return baseDir; }
	public File getBackupDir() { return backupDir; }
	public Logger getLogger() { return logger; }
	public RegisterDB getDatabase() { return database; }
	public String getCurrentUser() { return user; }

	public
	void setCurrentUser(String user) throws DBException
	{
		this.user = user;
		init();
	}
	
	public String getLocation() { return location; }
	public InputMap getInputMap() { return inputMap; }
	public String[] getEnabledActionKeys() { return actionKeys; }
	
	public
	boolean isEnabledActionKey(String key)
	{
		for(int i=0;i<actionKeys.length;i++) {
			if(actionKeys[i].equals(key)) return true;
		}
		return false;
	}
	
	public String[] getCustomers() { return customers; }

	//****************************************************************
	// static methods
	//****************************************************************
	
	static
	File getUserDir(File baseDir,String user)
	{
		// Example: base directory /cfg and user u1 give /cfg/u1 if that directory exists,
		// otherwise /cfg.
		if(user==null) return baseDir;
		File dir = new File( baseDir,user );
		return dir.isDirectory()?dir:baseDir;
	}
}
