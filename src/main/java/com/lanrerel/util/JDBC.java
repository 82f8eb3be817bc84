package com.lanrerel.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Opens database connections and runs simple statements.
 */
public final class JDBC {

    private JDBC() {
    }

    /**
     * Opens the ODBC data source of the given name ("jdbc:odbc:" + dsn).
     */
    public static Connection getODBCConnection(String dsn) throws SQLException {
        return DriverManager.getConnection("jdbc:odbc:" + dsn);
    }

    public static Connection getODBCConnection(String dsn, String user, String password)
            throws SQLException {
        return DriverManager.getConnection("jdbc:odbc:" + dsn, user, password);
    }

    /**
     * Opens a MySQL database on this machine (default port) as the current system user with no
     * password; the system properties mysql.user and mysql.password override these.
     */
    public static Connection getMySQLConnection(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost/" + database,
            System.getProperty("mysql.user", System.getProperty("user.name")),
            System.getProperty("mysql.password", ""));
    }

    /**
     * Inserts one row: the values fill all columns of the table in order.
     */
    public static void insert(Connection c, String table, Object[] values) throws SQLException {
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (");
        for (int i = 0; i < values.length; i++) sql.append(i == 0 ? "?" : ",?");
        sql.append(")");
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

}
