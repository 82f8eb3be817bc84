/*
 * Opens the example odbc.ini connection against an in-memory H2 database that runs
 * cashregister.sql on open. It checks that each column named by a Field key exists in its table,
 * inserts rows through updatable result sets, and reads them back with a left join. One
 * self-withdrawal transaction gets two bill items at its time and location. A second one, a second
 * later, gets none. The join must therefore yield three rows: two for the first transaction and
 * one, with empty item columns, for the second.
 */
package com.lanrerel.cashregister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.JDBC;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The shipped H2 tables behind the ODBC bridge: every table and column that odbc.ini names for
 * SQLRegisterDB exists, rows can be inserted the way SQLRegisterDB inserts them, and its join
 * reads every transaction's time and location, also of one without items.
 */
class SchemaTest {

	@Test
	void odbcNamesMatchTheTablesAndInsertsWorkThroughResultSets() throws Exception {
		Properties p = new MyFile("examples/cashregister/odbc.ini").loadProperties();
		// The H2 URL is set as a system property named "odbc." plus the connection name before
		// connecting, and it is cleared in finally.
		System.setProperty("odbc." + p.getProperty("ODBCConnectionName"),
				"jdbc:h2:mem:schema;INIT=RUNSCRIPT FROM 'examples/cashregister/cashregister.sql'");
		try (Connection c = JDBC.getODBCConnection(p.getProperty("ODBCConnectionName"),
				p.getProperty("ODBCLogin"), p.getProperty("ODBCPassword"))) {
			// Each pair is a key prefix and the property naming the table its Field keys belong
			// to. Because transaction and item appear twice, both the ordinary table and the
			// self-withdrawal table must hold every such column.
			String[][] groups = { { "bill", "billTableName" }, { "product", "productTableName" },
					{ "category", "categoryTableName" }, { "transaction", "transactionTableName" },
					{ "transaction", "selfWithdrawlTransactionTable" }, { "item", "itemTableName" },
					{ "item", "selfWithdrawlItemTable" } };
			for (String[] g : groups) {
				String table = p.getProperty(g[1]);
				for (String key : p.stringPropertyNames()) {
					if (!key.startsWith(g[0]) || !key.endsWith("Field"))
						continue;
					// Upper-cased because H2 stores unquoted identifiers in upper case.
					ResultSet rs = c.getMetaData().getColumns(null, null, table.toUpperCase(),
							p.getProperty(key).toUpperCase());
					assertTrue(rs.next(), key + " in " + table);
				}
			}
			Timestamp time = new Timestamp(Fixtures.day(1, 10).getTime());
			// The result set is scrollable and updatable, so rows can be added with
			// moveToInsertRow and insertRow.
			Statement st = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet t = st.executeQuery("select * from " + p.getProperty("selfWithdrawlTransactionTable"));
			t.moveToInsertRow();
			t.updateTimestamp(p.getProperty("transactionTimeField"), time);
			t.updateString(p.getProperty("transactionLocationField"), "Kiosk");
			t.updateDouble(p.getProperty("transactionMoneyPaidField"), 0);
			t.insertRow();
			ResultSet i = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select * from " + p.getProperty("selfWithdrawlItemTable"));
			// Both items share the transaction's time and location, which form the join key below,
			// and differ only in bill number.
			for (int n = 0; n < 2; n++) {
				i.moveToInsertRow();
				i.updateTimestamp(p.getProperty("itemTimeField"), time);
				i.updateString(p.getProperty("itemLocationField"), "Kiosk");
				i.updateObject(p.getProperty("itemBillNumberField"), "R-" + n);
				i.updateInt(p.getProperty("itemCountField"), 1);
				i.updateDouble(p.getProperty("itemTotalPriceField"), 40);
				i.insertRow();
			}
			t.moveToInsertRow(); // a comment-only transaction has no items
			// One second later, so this transaction has its own join key; money paid is left
			// unset.
			t.updateTimestamp(p.getProperty("transactionTimeField"), new Timestamp(time.getTime() + 1000));
			t.updateString(p.getProperty("transactionLocationField"), "Kiosk");
			t.insertRow();
			c.commit();
			// read back in the shape of SQLRegisterDB's query: columns by unqualified name
			String tt = p.getProperty("selfWithdrawlTransactionTable"), it = p.getProperty("selfWithdrawlItemTable");
			// Item columns come first in the select list; for the transaction without items the
			// left join still gives one row carrying its time and location.
			ResultSet rs = c.createStatement().executeQuery("select " + it + ".*, " + tt + ".* from " + tt
					+ " left join " + it + " on (" + tt + "." + p.getProperty("transactionLocationField") + " = "
					+ it + "." + p.getProperty("itemLocationField") + ") and (" + tt + "."
					+ p.getProperty("transactionTimeField") + " = " + it + "." + p.getProperty("itemTimeField")
					+ ") order by " + tt + "." + p.getProperty("transactionLocationField") + ", " + tt + "."
					+ p.getProperty("transactionTimeField"));
			int rows = 0;
			while (rs.next()) {
				assertEquals("Kiosk", rs.getString(p.getProperty("transactionLocationField")));
				// Ordered by location and time, the first two rows belong to the transaction with
				// items and the third to the one without.
				assertEquals(rows < 2 ? time : new Timestamp(time.getTime() + 1000),
						rs.getTimestamp(p.getProperty("transactionTimeField")));
				rows++;
			}
			// Two rows for the two items plus one for the transaction without items.
			assertEquals(3, rows);
		} finally {
			System.clearProperty("odbc." + p.getProperty("ODBCConnectionName"));
		}
	}
}
