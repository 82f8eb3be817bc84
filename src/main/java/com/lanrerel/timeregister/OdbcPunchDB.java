/*
 * Opens a PunchDB backed by an ODBC connection. The three constructors chain: file to Properties,
 * Properties to connection name, and name to JDBC connection. The resulting connection and the
 * properties are handed to SQLPunchDB.
 */
package com.lanrerel.timeregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.JDBC;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public class OdbcPunchDB extends SQLPunchDB {
	public OdbcPunchDB(File iniFile) throws SQLException, IOException {
		// The properties file is loaded before any connection is made.
		this(new MyFile(iniFile).loadProperties());
	}

	public OdbcPunchDB(Properties props) throws SQLException {
		// A missing ODBCConnectionName key gives null here, which the next constructor replaces
		// with the default name.
		this(props.getProperty("ODBCConnectionName"), props);
	}

	public OdbcPunchDB(final String connectionName, Properties props)
		throws SQLException {
		// falls back to the default data source when no name is configured
		super(JDBC.getODBCConnection(
			(connectionName != null && connectionName.length() > 0)
				? connectionName : "timeregister"), props);
	}
}
