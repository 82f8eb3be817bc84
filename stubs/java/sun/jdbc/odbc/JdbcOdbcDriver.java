/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which Java 8 removed.
 * It is a java.sql.Driver for "jdbc:odbc:<dsn>" URLs, registered through
 * META-INF/services/java.sql.Driver. Instead of an ODBC driver manager it looks up each data
 * source name in the system property "odbc.<dsn>", which gives the JDBC URL of the real database
 * (e.g. -Dodbc.callcenter=jdbc:h2:/tmp/callcenter; H2 is on the class path), and opens that URL
 * with the same user and password.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    static final String PREFIX = "jdbc:odbc:";

    // DriverManager loads the listed drivers; each registers itself
    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Opens the database the data source name stands for.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String dsn = url.substring(PREFIX.length());
        String target = System.getProperty("odbc." + dsn);
        if (target == null) {
            throw new SQLException("Data source name not found: " + dsn
                + " (define it with -Dodbc." + dsn + "=<JDBC URL>)", "IM002");
        }
        return DriverManager.getConnection(target, info == null ? new Properties() : info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

}
