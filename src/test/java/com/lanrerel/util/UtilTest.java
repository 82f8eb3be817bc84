/*
 * Tests Monitor, Stopwatch and the JDBC helpers. A worker thread sets Monitor's progress values,
 * and the task it runs is expected to run on the event dispatch thread and see them. The ODBC name
 * is mapped to an in-memory H2 URL through a system property, and the test reads back through
 * JDBCTableModel what JDBC.insert wrote.
 */
package com.lanrerel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void monitorRunsTheTaskOnTheEventThreadAndCarriesTheAbort() throws Exception {
        final Monitor m = new Monitor();
        final List<String> seen = new ArrayList<>();
        final CountDownLatch ran = new CountDownLatch(1);
        m.setTask(() -> {
            seen.add(SwingUtilities.isEventDispatchThread() + " " + m.getNumber() + "/"
                + m.getMax() + " " + m.getMessage());
            ran.countDown();
        });
        // The progress fields are set off the event thread. The task must still see them when
        // runTask runs it: number 0 incremented to 1, max 2, and the message.
        Thread worker = new Thread(() -> {
            m.setMin(0);
            m.setMax(2);
            m.setNumber(0);
            m.increment();
            m.setMessage("importing");
            m.runTask();
        });
        worker.start();
        worker.join();
        // The latch, not the join, proves the task has run, and it makes its write to seen visible
        // here.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("true 1/2 importing"), seen);
        assertFalse(m.disabled());
        m.disable();
        assertTrue(m.disabled());
        m.enable();
        assertFalse(m.disabled());

        // Successive setObject calls fill slots 0 and 1 in order.
        Monitor slots = new Monitor(3);
        slots.setObject("a");
        slots.setObject("b");
        assertEquals("a", slots.getObject(0));
        assertEquals("b", slots.getObject(1));
    }

    @Test
    void stopwatchPausesResumesAndResets() throws Exception {
        Stopwatch sw = new Stopwatch();
        long start = sw.getStartTime();
        // A new Stopwatch is already running, so it has a start time.
        assertTrue(start > 0);
        Thread.sleep(30);
        sw.pause();
        long paused = sw.elapsed();
        assertTrue(paused >= 30);
        Thread.sleep(30);
        // Elapsed time stays fixed while paused. start resumes without changing the start time,
        // and stop resets both values to 0.
        assertEquals(paused, sw.elapsed());
        sw.start();
        assertEquals(start, sw.getStartTime());
        sw.stop();
        assertEquals(0, sw.elapsed());
        assertEquals(0, sw.getStartTime());
        // 25 h 1 min 1 s 999 ms gives "25:01:01": hours do not wrap at 24, and milliseconds are
        // dropped, not rounded.
        assertEquals("25:01:01", Stopwatch.timeAsString(((25 * 60 + 1) * 60 + 1) * 1000L + 999));
        assertTrue(sw.elapsedAsString().matches("0:00:00\\.000"));
    }

    @Test
    void odbcDataSourceOpensThroughTheBridge() throws Exception {
        // The property maps the data source name to a JDBC URL. DB_CLOSE_DELAY=-1 keeps the H2
        // memory database after the first connection closes, so the second connection sees the
        // table.
        System.setProperty("odbc.f1test", "jdbc:h2:mem:f1test;DB_CLOSE_DELAY=-1");
        try (Connection c = JDBC.getODBCConnection("f1test", "sa", "secret")) {
            c.createStatement().execute("CREATE TABLE CDID (discID VARCHAR(8), queryString VARCHAR(80))");
            // The values go in column order. The single quote must arrive unchanged, as the read
            // on the second connection shows.
            JDBC.insert(c, "CDID", new Object[] {"7a0b1c09", "cddb query 'x'"});
        }
        try (Connection c = JDBC.getODBCConnection("f1test", "sa", "secret")) {
            JDBCTableModel m = new JDBCTableModel(c, "CDID");
            assertEquals(1, m.getRowCount());
            // Column 1 is the second column, and H2 stores unquoted names in upper case.
            assertEquals("QUERYSTRING", m.getColumnName(1).toUpperCase());
            assertEquals("cddb query 'x'", m.getValueAt(0, 1));
        }
        // A wrong password and an unmapped name both surface as SQLException.
        assertThrows(SQLException.class, () -> JDBC.getODBCConnection("f1test", "sa", "wrong"));
        assertThrows(SQLException.class, () -> JDBC.getODBCConnection("undefined"));
    }

}
