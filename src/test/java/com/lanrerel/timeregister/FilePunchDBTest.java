/*
 * Stores punches in a new object file through FilePunchDB, then reopens the file with a second
 * instance to check the names, punches and working time read back. It also checks that files
 * holding anything but punch data are refused with FormatException.
 */
package com.lanrerel.timeregister;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.FormatException;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilePunchDBTest {
	static final long HOUR = PunchDataAnalyserTest.HOUR;

	@Test
	void storesAndReloadsFromANewFile(@TempDir File dir) throws Exception {
		File file = new File(dir, "punchdata.obj");
		FilePunchDB db = new FilePunchDB(file);
		assertEquals(0, db.getEmployeeNames().length);
		db.addEmployee("carl");
		// anna checks in at 8 and out at 12, which is 4 hours; bert only checks in.
		db.punch(PunchDataAnalyserTest.pd("anna", 8 * HOUR, true));
		db.punch(PunchDataAnalyserTest.pd("bert", 9 * HOUR, true));
		db.punch(PunchDataAnalyserTest.pd("anna", 12 * HOUR, false));
		// A check-in at 11, earlier than anna's check-out at 12, is refused.
		assertThrows(FormatException.class,
			() -> db.punch(PunchDataAnalyserTest.pd("anna", 11 * HOUR, true)));
		assertThrows(UnsupportedOperationException.class,
			() -> db.delete(db.getLastPunch("anna")));

		FilePunchDB again = new FilePunchDB(file);
		// carl has no punches but is still listed, with the names sorted.
		assertArrayEquals(new String[] {"anna", "bert", "carl"}, again.getEmployeeNames());
		// With all four arguments null, all three stored punches come back.
		PunchDataAnalyser all = again.retrievePunchData(null, null, null, null);
		assertEquals(3, all.size());
		// Only anna's 8-to-12 pair counts; bert's open check-in adds nothing.
		assertEquals(4 * HOUR, all.getWorkingTime());
		assertEquals(db.getLastPunch("anna"), again.getLastPunch("anna"));
		assertTrue(again.getLastPunch("anna").isCheckOut());
		assertEquals(8 * HOUR, again.getFirstPunch("anna").getTime().getTime());
		assertNull(again.getPassword("anna"));
	}

	@Test
	void refusesFilesWithOtherContent(@TempDir File dir) throws Exception {
		MyFile file = new MyFile(dir, "other.obj");
		// A file holding only an Integer is refused.
		file.writeObject(Integer.valueOf(5), true);
		assertThrows(FormatException.class, () -> new FilePunchDB(file));

		MyFile orphan = new MyFile(dir, "orphan.obj");
		// A file holding a single PunchData object is refused as well.
		orphan.writeObject(PunchDataAnalyserTest.pd("anna", HOUR, true), true);
		assertThrows(FormatException.class, () -> new FilePunchDB(orphan));
	}
}
