/*
 * Tests the analyser that holds check-in and check-out punches for several employees. twoEmployees
 * builds one day for two people, and the first test reads the totals, work units, presence, first
 * and last punches and filtered subsets derived from it. The other tests check that punch refuses
 * entries out of order and that verifyConsistency finds bad data placed with store. The last test
 * checks the CSV export.
 */
package com.lanrerel.timeregister;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.FormatException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunchDataAnalyserTest {
	/**
	 * Times are milliseconds counted from the epoch, so DAY + 8 * HOUR means 08:00 on the day
	 * after it.
	 */
	static final long HOUR = 3600000L;
	static final long DAY = 24 * HOUR;

	/**
	 * The location is always "home", which is why filtering on "office" finds nothing further
	 * down.
	 */
	static PunchData pd(String employee, long time, boolean in) {
		return new PunchData(employee, new Date(time), in, "home");
	}

	/** anna: 8-12 and 13-17; bert: 9-10:30, then in again at 11 and still present. */
	static PunchDataAnalyser twoEmployees() throws Exception {
		PunchDataAnalyser a = new PunchDataAnalyser();
		a.punch(pd("anna", DAY + 8 * HOUR, true));
		a.punch(pd("bert", DAY + 9 * HOUR, true));
		a.punch(pd("bert", DAY + 10 * HOUR + HOUR / 2, false));
		a.punch(pd("bert", DAY + 11 * HOUR, true));
		a.punch(pd("anna", DAY + 12 * HOUR, false));
		a.punch(pd("anna", DAY + 13 * HOUR, true));
		a.punch(pd("anna", DAY + 17 * HOUR, false));
		return a;
	}

	@Test
	void workingTimeWorkUnitsAndPresence() throws Exception {
		PunchDataAnalyser a = twoEmployees();
		// The working time is 9.5 h: anna works 8–12 and 13–17 for 8 h, and bert works 9:00–10:30
		// for 1.5 h. Bert's open check-in at 11:00 adds nothing.
		assertEquals(9 * HOUR + HOUR / 2, a.getWorkingTime());

		List<WorkUnit> units = a.getWorkUnits();
		// There are three units, because bert's open check-in makes none. Both of anna's units
		// come before bert's even though bert begins at 9:00, before anna's 13:00 unit.
		assertEquals(3, units.size());
		assertEquals("anna", units.get(0).employee);
		assertEquals(DAY + 8 * HOUR, units.get(0).begin.getTime());
		assertEquals(4 * HOUR, units.get(1).length);
		assertEquals("bert", units.get(2).employee);
		assertEquals(HOUR + HOUR / 2, units.get(2).length);

		// Presence follows each employee's last punch. An unknown name gives false, not an error.
		assertFalse(a.isCurrentlyPresent("anna"));
		assertTrue(a.isCurrentlyPresent("bert"));
		assertFalse(a.isCurrentlyPresent("carl"));
		// The names are sorted first because the order they come back in is not asserted.
		String[] names = a.getEmployeeNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"anna", "bert"}, names);
		// A null employee means across all employees.
		assertEquals(DAY + 8 * HOUR, a.getFirstPunch(null).getTime().getTime());
		assertEquals(DAY + 17 * HOUR, a.getLastPunch(null).getTime().getTime());
		assertEquals(DAY + 11 * HOUR, a.getLastPunch("bert").getTime().getTime());

		// bounds are exclusive: the punches at 9:00 and 17:00 fall outside
		PunchDataAnalyser part = a.filter(null, new Date(DAY + 9 * HOUR),
			new Date(DAY + 17 * HOUR), "home");
		// Four punches lie strictly between the bounds: bert at 10:30 and 11:00, and anna at 12:00
		// and 13:00.
		assertEquals(4, part.size());
		// Null criteria match everything, so only the employee limits the result, and anna has
		// four punches.
		assertEquals(4, a.filter("anna", null, null, null).size());
		assertEquals(0, a.filter(null, null, null, "office").size());
	}

	@Test
	void punchRefusesEntriesOutOfOrder() throws Exception {
		PunchDataAnalyser a = new PunchDataAnalyser();
		// An employee's first punch must be a check-in.
		assertThrows(FormatException.class, () -> a.punch(pd("anna", 8 * HOUR, false)),
			"first entry must not be a check-out");
		a.punch(pd("anna", 8 * HOUR, true));
		assertThrows(FormatException.class, () -> a.punch(pd("anna", 9 * HOUR, true)),
			"checked in twice");
		// A punch earlier than the employee's last one is refused, and so is one at the same time,
		// even with the right direction.
		assertThrows(FormatException.class, () -> a.punch(pd("anna", 7 * HOUR, false)),
			"punch before the last one");
		assertThrows(FormatException.class, () -> a.punch(pd("anna", 8 * HOUR, false)),
			"duplicate time");
		// Refused punches leave nothing behind.
		assertEquals(1, a.size());
		a.punch(pd("anna", 9 * HOUR, false));
		assertEquals(2, a.size());
	}

	@Test
	void inconsistentDataIsFound() throws Exception {
		PunchDataAnalyser a = twoEmployees();
		// Returns normally on well-formed data.
		a.verifyConsistency();

		// store accepts a second check-out for anna, which verifyConsistency then reports.
		a.store(pd("anna", DAY + 18 * HOUR, false));
		FormatException ex = assertThrows(FormatException.class, () -> a.verifyConsistency());
		// The message names the employee and the Date.toString of the offending punch.
		assertEquals("employee anna checked out twice at " + new Date(DAY + 18 * HOUR),
			ex.getMessage());
		// The derived values fail on inconsistent data too, rather than giving a partial result.
		assertThrows(FormatException.class, () -> a.getWorkingTime());

		PunchDataAnalyser b = twoEmployees();
		b.store(pd("bert", DAY + 12 * HOUR, true));
		ex = assertThrows(FormatException.class, () -> b.verifyConsistency());
		assertTrue(ex.getMessage().contains("checked in twice"), ex.getMessage());
		assertThrows(FormatException.class, () -> b.getWorkUnits());
	}

	@Test
	void exportsCsv(@TempDir File dir) throws Exception {
		File csv = new File(dir, "punches.csv");
		// Only bert's three punches are exported. The test expects a quoted header row first, so
		// the file has four lines.
		twoEmployees().filter("bert", null, null, null).exportToFile(csv, ";", true);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(4, lines.size());
		assertEquals("\"employee\";\"time\";\"in/out\";\"location\"", lines.get(0));
		// Every field is quoted, and the time is written as Date.toString.
		assertEquals("\"bert\";\"" + new Date(DAY + 9 * HOUR) + "\";\"in\";\"home\"", lines.get(1));
		assertTrue(lines.get(2).endsWith(";\"out\";\"home\""));
	}
}
