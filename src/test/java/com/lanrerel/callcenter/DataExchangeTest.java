/*
 * Tests prospect import and profile and answer export through TextDB (tab-separated text files),
 * through OdbcDB, and through SQLDB on in-memory H2 databases filled from the example SQL script.
 * config writes a prospect text and a copy of the example exchange settings that point at temp
 * files, and TextDB is built from those settings. The ODBC test makes its database known by a
 * system property keyed by the ODBC name that the settings then use.
 */
package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prospect import and profile export through text files (TextDB) and ODBC (OdbcDB on H2 with the
 * example DDL). Profiles themselves can't be made here: their constructor's licence check refuses.
 */
class DataExchangeTest {

	@TempDir Path dir;

	/**
	 * Each call overwrites the same prospects.txt and exchange.properties, so a second call in one
	 * test replaces the earlier setup.
	 */
	File config(String prospects) throws IOException {
		Files.write(dir.resolve("prospects.txt"), prospects.getBytes(StandardCharsets.UTF_8));
		Properties p = new Properties();
		p.load(new java.io.FileInputStream("examples/callcenter/exchange.properties"));
		p.setProperty("prospectTextFile", dir.resolve("prospects.txt").toString());
		p.setProperty("profileTextFile", dir.resolve("profiles.txt").toString());
		p.setProperty("answerTextFile", dir.resolve("answers.txt").toString());
		File f = dir.resolve("exchange.properties").toFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return f;
	}

	@Test
	void textImportTakesColumnsByHeaderAndRefusesRowsWithoutId() throws IOException {
		// The header decides the column order, so an id in third place still maps correctly; the
		// blank line is skipped, and the second row, shorter than the header, gets a null name.
		// Only columns other than id, name and phone become properties, which here is just city.
		List<Prospect> v = new ArrayList<Prospect>(new TextDB(config(
			"city\tphone\tid\tname\nBerlin\t030 1\tP1\tAnna\n\nHamburg\t040 2\tP2\n")).getProspects());
		assertEquals(2, v.size());
		assertEquals("P1", v.get(0).getID());
		assertEquals("Anna", v.get(0).getName());
		assertEquals("030 1", v.get(0).getPhone());
		assertEquals("Berlin", v.get(0).getProperties().get("city"));
		assertEquals(1, v.get(0).getProperties().size());
		assertEquals(null, v.get(1).getName());

		IOException e = assertThrows(IOException.class,
			() -> new TextDB(config("id\tname\nP1\tAnna\n\tBob\n")).getProspects());
		assertTrue(e.getMessage().contains("line 3"), e.getMessage());
		// A header with no id column is refused outright.
		assertThrows(IOException.class, () -> new TextDB(config("name\tphone\nAnna\t1\n")).getProspects());
	}

	@Test
	void textExportWritesTheHeaderOnceAndKeepsEachRecordOnOneLine() throws IOException {
		// Export needs no prospects, so a prospect file holding only the header is enough to build
		// the TextDB.
		TextDB db = new TextDB(config("id\n"));
		File f = dir.resolve("profiles.txt").toFile();
		Date d = new Date(0);
		// The six values follow profileFields; nulls become empty cells, and the line break and
		// tab in the comment become spaces, so the record stays on one line with six cells.
		db.append(f, db.profileFields, new Object[] {"P1", null, d, Integer.valueOf(5), null, "two\nlines\tand tab"});
		db.append(f, db.profileFields, new Object[] {"P2", "emp", d, Integer.valueOf(0), d, null});
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		// The expected date is formatted in the same default time zone as the export, so the test
		// does not depend on what Date(0) is locally.
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		assertEquals(List.of(
			"prospect\temployee\tcall date\tcall duration\tfollow up date\tcomment",
			"P1\t\t" + date + "\t5\t\ttwo lines and tab",
			"P2\temp\t" + date + "\t0\t" + date + "\t"), lines);

		// a field without a name is left out
		db.answerFields[1] = null;
		File a = dir.resolve("answers.txt").toFile();
		db.append(a, db.answerFields, new Object[] {"P1", "emp", d, "size", "big"});
		// With the second field name set to null, the header has four names, and the value "emp"
		// in that position is dropped as well.
		assertEquals("prospect\tcall time\tkey\tvalue",
			Files.readAllLines(a.toPath(), StandardCharsets.UTF_8).get(0));
	}

	@Test
	void odbcImportReadsTheExampleTables() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
		// so OdbcDB can reach it later through a new connection.
		String url = "jdbc:h2:mem:callcenter-test;DB_CLOSE_DELAY=-1";
		// The JDBC URL is registered under the key "odbc." followed by the ODBC name cctest that
		// all three settings below use.
		System.setProperty("odbc.cctest", url);
		try (Connection c = DriverManager.getConnection(url)) {
			c.createStatement().execute("runscript from 'examples/callcenter/callcenter.sql'");
		}
		Properties p = new Properties();
		p.load(new java.io.FileInputStream("examples/callcenter/exchange.properties"));
		p.setProperty("prospectODBCName", "cctest");
		p.setProperty("profileODBCName", "cctest");
		p.setProperty("answerODBCName", "cctest");
		List<Prospect> v = new ArrayList<Prospect>(new OdbcDB(p).getProspects());
		assertEquals(3, v.size());
		// The query's row order is not fixed, so the test picks the D101 row by its id.
		Prospect first = v.stream().filter(x -> x.getID().equals("D101")).findFirst().get();
		assertEquals("D101", first.getID());
		assertEquals("Baker Street Books", first.getName());
		assertEquals("London", first.getProperties().get("city"));
		// The id column becomes the prospect's id and is not also kept as a property.
		assertFalse(first.getProperties().containsKey("id"));

		p.setProperty("prospectTableName", "nosuchtable");
		// An unknown table name surfaces as an IOException.
		assertThrows(IOException.class, () -> new OdbcDB(p).getProspects());
	}

	@Test
	void prospectImportClosesItsStatement() throws Exception {
		// With no close delay, this database exists only while c is open, and c is closed in
		// finally.
		final Connection c = DriverManager.getConnection("jdbc:h2:mem:callcenter-close");
		try {
			c.createStatement().execute("runscript from 'examples/callcenter/callcenter.sql'");
			final List<Statement> made = new ArrayList<Statement>();
			SQLDB db = new SQLDB();
			// A dynamic proxy passes each call to the real connection and records every Statement
			// that the call returns.
			db.setProspectConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Connection.class}, (proxy, m, a) -> {
					Object r = m.invoke(c, a);
					if (r instanceof Statement) made.add((Statement) r);
					return r;
				}));
			db.setupProspectTable("prospect", "id", "name", "phone");
			assertEquals(3, db.getProspects().size());
			// getProspects must create exactly one statement and close it before returning.
			assertEquals(1, made.size());
			assertTrue(made.get(0).isClosed());
		} finally {
			c.close();
		}
	}
}
