/*
 * Tests the logging package. A Logger passes each entry through its own filter and then to each
 * writer whose own filter accepts it. Collector keeps entries in memory so tests can count what
 * each writer received. Other tests check the output of file, stack-trace, text-component and
 * StringBuffer writers. An exception thrown by a writer reaches the caller of log unless an
 * exception handler is set, and with no handler that exception stops delivery to later writers.
 */
package com.lanrerel.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

    /**
     * JUnit gives each test a fresh temporary folder here.
     */
    @TempDir
    Path dir;

    /**
     * A writer that keeps every entry it is handed, in order; setLogFilter on it comes from
     * AbstractLogWriter.
     */
    static class Collector extends AbstractLogWriter {
        final List<LogEntry> entries = new ArrayList<>();
        public void writeLogEntry(Object entry) {
            entries.add((LogEntry) entry);
        }
    }

    @Test
    void writersGetWhatTheyAndTheLoggerAccept() {
        Collector all = new Collector();
        Collector coarse = new Collector();
        coarse.setLogFilter(LevelFilter.NO_FINE_LEVEL_FILTER);
        Logger logger = new Logger(all);
        logger.addWriter(coarse);
        // The FINE entry reaches only all, which has no filter; the CONFIG entry also passes
        // coarse. Arguments fill the {0} slots, giving "client home joined".
        logger.log(this, Level.FINE, "detail {0}", 1);
        logger.log(this, Level.CONFIG, "client {0} joined", "home");
        assertEquals(2, all.entries.size());
        assertEquals(1, coarse.entries.size());
        assertEquals("client home joined", coarse.entries.get(0).getMessage());

        // With the logger's own filter set, FINER is dropped before any writer sees it. The
        // exception entry is logged at FAILURE and still reaches all, making 3 entries.
        logger.setFilter(LevelFilter.NO_FINE_LEVEL_FILTER);
        logger.log(Level.FINER, "hidden");
        logger.log(new IllegalStateException("broken"));
        assertEquals(3, all.entries.size());
        assertEquals(Level.FAILURE, all.entries.get(2).getLevel());
        // A null filter lets every level through again.
        logger.setFilter(null);
        logger.log(Level.FINER, "shown");
        assertEquals(4, all.entries.size());

        Logger other = new Logger();
        // other takes the same writer objects. Clearing logger therefore loses "gone", while
        // "kept" reaches all at index 4.
        other.addWritersFromLogger(logger);
        logger.removeAllWriters();
        logger.log("gone");
        other.log("kept");
        assertEquals("kept", all.entries.get(4).getMessage());
        // Once all is removed from other, only coarse receives the next entry, and all stays at 5
        // entries.
        other.removeWriter(all);
        other.log("only coarse");
        assertEquals(5, all.entries.size());
        assertEquals("only coarse", coarse.entries.get(coarse.entries.size() - 1).getMessage());
    }

    @Test
    void levelFilterOrder() {
        // NO_FINE_LEVEL_FILTER rejects FINE and FINER and accepts each other level listed. A
        // LevelFilter built on WARNING accepts SEVERE but not SUCCESS, so SUCCESS ranks below
        // WARNING.
        LevelFilter f = LevelFilter.NO_FINE_LEVEL_FILTER;
        for (Level l : new Level[] {Level.FINE, Level.FINER})
            assertFalse(f.accept(new LogEntry(null, l, "", null, null, false)), l.toString());
        for (Level l : new Level[] {Level.CONFIG, Level.INFO, Level.NORMAL, Level.END,
                Level.BEGIN, Level.SUCCESS, Level.WARNING, Level.FAILURE, Level.SEVERE})
            assertTrue(f.accept(new LogEntry(null, l, "", null, null, false)), l.toString());
        assertTrue(new LevelFilter(Level.WARNING).accept(
            new LogEntry(null, Level.SEVERE, "", null, null, false)));
        assertFalse(new LevelFilter(Level.WARNING).accept(
            new LogEntry(null, Level.SUCCESS, "", null, null, false)));
    }

    @Test
    void failingWriterGoesToHandlerOrCaller() {
        // Every write to this writer throws a LogException that wraps an IOException.
        LogWriter failing = new LogWriter() {
            public boolean accept(LogEntry e) { return true; }
            public void write(LogEntry e) { throw new LogException(new java.io.IOException("disk full")); }
        };
        Collector all = new Collector();
        Logger logger = new Logger(failing);
        logger.addWriter(all);
        // failing was added first, so its exception reaches the caller and all never receives "x".
        LogException ex = assertThrows(LogException.class, () -> logger.log("x"));
        assertEquals("disk full", ex.getCause().getMessage());

        // The handler receives the logger, the exception and the writer that failed. It removes
        // that writer and logs the cause at SEVERE, so logging "y" yields "logging problem" and
        // then "y", and "z" no longer meets the failing writer.
        logger.setExceptionHandler((l, e, w) -> {
            l.removeWriter(w);
            l.log(this, Level.SEVERE, "logging problem", e.getCause(), new Object[0]);
        });
        logger.log("y");
        logger.log("z");
        List<String> messages = new ArrayList<>();
        for (LogEntry e : all.entries) messages.add(e.getMessage());
        assertEquals(List.of("logging problem", "y", "z"), messages);
    }

    @Test
    void fileAndStackTraceWriters() throws Exception {
        File logFile = new File(dir.toFile(), "messages.log");
        File traces = new File(dir.toFile(), "exceptions.txt");
        // The log file holds every entry as level, the source class name in brackets, then the
        // message. The trace file must hold only the exception, with its stack lines.
        LogFile lf = new LogFile(logFile);
        Logger logger = new Logger(lf);
        logger.addWriter(new StackTraceFileWriter(traces));
        logger.log(this, Level.INFO, "started");
        logger.log(this, new IllegalArgumentException("bad input"));
        String text = Files.readString(logFile.toPath());
        assertTrue(text.contains("INFO [" + LoggerTest.class.getName() + "] started"), text);
        assertTrue(text.contains("bad input"));
        // Stack lines reach the log file only after setIncludeStack(true).
        assertFalse(text.contains("at com.lanrerel"), "no stack unless asked for");
        String trace = Files.readString(traces.toPath());
        assertFalse(trace.contains("started"));
        assertTrue(trace.contains("at com.lanrerel.util.logging.LoggerTest"));

        File second = new File(dir.toFile(), "second.log");
        // reInitialize moves the writer to a new file with the same formatter. Later entries go
        // there, and the first file stays unchanged.
        lf.reInitialize(second, lf.getLogFormatter());
        logger.setIncludeStack(true);
        logger.log(new RuntimeException("again"));
        assertTrue(Files.readString(second.toPath()).contains("at com.lanrerel"));
        assertEquals(text, Files.readString(logFile.toPath()));
        // A LogFile built on a folder fails at once with LogException.
        assertThrows(LogException.class, () -> new LogFile(dir.toFile()));
    }

    @Test
    void textComponentKeepsTheNewestTextWithinItsLimit() throws Exception {
        JTextArea area = new JTextArea();
        JTextComponentLog log = new JTextComponentLog(area);
        log.setLimit(60);
        Logger logger = new Logger(log);
        StringBuffer buffer = new StringBuffer();
        logger.addWriter(new StringBufferLog(buffer));
        for (int i = 0; i < 5; i++) logger.log("line " + i);
        // This empty task runs only after the area updates the writer queued to the event thread,
        // so the assertions see them.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(area.getText().length() <= 60);
        assertTrue(area.getText().endsWith("line 4\n"));
        assertFalse(area.getText().contains("line 0"));
        assertTrue(buffer.toString().contains("line 0"));
        // purge empties the area, again through the event thread.
        log.purge();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("", area.getText());
    }

}
