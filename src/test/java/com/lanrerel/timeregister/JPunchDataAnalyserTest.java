/*
 * Checks that the week starts at this Monday's midnight, and that the analyser window, built over
 * a FilePunchDB, shows only this week's punches and the chosen employee's totals. The window is
 * built on the event thread and checked after the refresh it queues has run.
 */
package com.lanrerel.timeregister;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPunchDataAnalyserTest {
	static final long HOUR = PunchDataAnalyserTest.HOUR;

	@Test
	void beginningOfWeekIsThisWeeksMonday() {
		Date monday = JPunchDataAnalyser.beginningOfWeek();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(monday);
		assertEquals(Calendar.MONDAY, cal.get(Calendar.DAY_OF_WEEK));
		// Hour plus minute is zero only at midnight.
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE));
		long since = System.currentTimeMillis() - monday.getTime();
		// The Monday lies within the past seven days.
		assertTrue(since >= 0 && since < 7 * 24 * HOUR, monday.toString());
	}

	@Test
	void showsSummaryPunchesAndWorkUnits(@TempDir File dir) throws Exception {
		FilePunchDB db = new FilePunchDB(new File(dir, "punchdata.obj"));
		long monday = JPunchDataAnalyser.beginningOfWeek().getTime();
		// old punches an hour before Monday, so the cache leaves this punch out but old is still
		// listed.
		db.punch(new PunchData("old", new Date(monday - HOUR), true, "home"));
		db.punch(new PunchData("anna", new Date(monday + HOUR), true, "home"));
		db.punch(new PunchData("bert", new Date(monday + 2 * HOUR), true, "home"));
		db.punch(new PunchData("anna", new Date(monday + 3 * HOUR), false, "home"));

		JPunchDataAnalyser[] view = new JPunchDataAnalyser[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				view[0] = new JPunchDataAnalyser(db);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JPunchDataAnalyser a = view[0];
		// Waits on an empty task so the refresh queued by the constructor has run first.
		SwingUtilities.invokeAndWait(() -> {}); // the refresh queued by the constructor
		assertEquals(3, a.employeeList.getModel().getSize());
		assertEquals(3, a.cache.size(), "only punches since Monday");

		SwingUtilities.invokeAndWait(() -> a.changeEmployee("anna"));
		// anna's punches at 1 and 3 hours after Monday give 2:00:00, and her check-out makes her
		// absent.
		assertEquals("2:00:00", a.workingTime.getText());
		assertEquals("absend", a.presentOrAbsent.getText());
		assertEquals(2, a.punchModel.getRowCount());
		// One check-in/check-out pair forms one work unit.
		assertEquals(1, a.unitModel.getRowCount());

		SwingUtilities.invokeAndWait(() -> a.changeEmployee("bert"));
		// bert has only a check-in, so he is present and has no unit.
		assertEquals("present", a.presentOrAbsent.getText());
		assertEquals(0, a.unitModel.getRowCount());
	}
}
