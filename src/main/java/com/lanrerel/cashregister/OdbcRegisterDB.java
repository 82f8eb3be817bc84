/*
 * An SQLRegisterDB that opens its connection through ODBC, with the connection settings read from
 * a properties file.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.JDBC;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public class OdbcRegisterDB extends SQLRegisterDB {

	public static final String iniFileName = "odbc.ini";

	/**
	 * Reads odbc.ini from the given folder and hands the loaded properties on to the other
	 * constructor.
	 */
	public OdbcRegisterDB(File baseDir) throws IOException, SQLException {
		this(new MyFile(baseDir, iniFileName).loadProperties());
	}

	public OdbcRegisterDB(Properties properties) throws IOException, SQLException {
		// A missing key makes properties.get return null, which is then passed on as that
		// connection argument.
		super(JDBC.getODBCConnection((String) properties.get("ODBCConnectionName"), (String) properties
				.get("ODBCLogin"), (String) properties.get("ODBCPassword")), properties);
	}
}
