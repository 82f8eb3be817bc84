/*
 * Integration tests that start each program task through Main.main on a daemon thread and drive
 * its Swing windows, checking that the expected frame or dialog appears and, for tasks that end,
 * the exit status. A security manager installed once for the class turns System.exit into a
 * recorded status and a parked thread, so the JVM running the tests survives. Tests start programs
 * with start, poll for windows with waitFor, answer dialogs with answer and check exits with
 * waitForExit. closeWindows runs after each test to dispose the windows and clear the shared
 * lists, so tests do not see each other's state.
 */
package com.lanrerel;

import static com.lanrerel.util.gui.Gui.find;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lanrerel.util.gui.Gui;
import com.lanrerel.util.gui.JDBCInfoPane;
import com.lanrerel.util.gui.JMemoryGauge;
import com.lanrerel.util.gui.SplashScreen;

/**
 * Starts each task as the command line does, through Main.main. A call of System.exit records
 * its status and stops the calling thread there, as the end of the program would.
 */
class MainTest {

    /**
     * Statuses passed to exit, in order. These are copy-on-write lists because program threads
     * write to them while the test thread reads.
     */
    static final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
    /** the program threads the test started, and those that the exit stopped */
    static final List<Thread> programs = new CopyOnWriteArrayList<Thread>();
    /**
     * Threads parked inside checkExit. closeWindows stops waiting for these, since they never end.
     */
    static final Set<Thread> stopped = ConcurrentHashMap.newKeySet();

    @BeforeAll
    @SuppressWarnings("removal")
    static void trapExit() {
        // Recent Java releases refuse this call unless the JVM allows a security manager to be set
        // at run time.
        System.setSecurityManager(new SecurityManager() {
            // Left empty, so every other permission is granted and only exit is intercepted.
            public void checkPermission(Permission p) {
            }

            // Returning normally grants the exit, and for a real Runtime.exit that would end the
            // test JVM; so past the first check this method must either throw or never return.
            public void checkExit(int status) {
                // setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only Runtime.exit ends
                if (Arrays.stream(new Throwable().getStackTrace()).noneMatch(e ->
                    e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")))
                    return;
                // Parking the event dispatch thread would freeze all of Swing, so there the exit
                // is refused with an exception and no status is recorded.
                if (SwingUtilities.isEventDispatchThread()) throw new SecurityException("exit");
                exits.add(status);
                stopped.add(Thread.currentThread());
                // The thread sleeps forever and swallows interrupts, so program code after exit
                // never runs.
                while (true) {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException ex) {
                        // the program has ended for this thread
                    }
                }
            }
        });
    }

    @AfterAll
    @SuppressWarnings("removal")
    static void releaseExit() {
        // Removes the trap so that code running after this class sees normal exits.
        System.setSecurityManager(null);
    }

    /** Closes the windows, then waits for the program to end, so that it prints nothing later. */
    @AfterEach
    void closeWindows() throws Exception {
        // Swing requires disposal to run on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
        // Waits at most 200 × 50 ms = 10 s per thread, stopping early once the thread has ended or
        // is parked in exit.
        for (Thread t : programs)
            for (int i = 0; i < 200 && t.isAlive() && !stopped.contains(t); i++) Thread.sleep(50);
        programs.clear();
        exits.clear();
    }

    /** Runs Main.main with the arguments in a thread of its own. */
    static Thread start(String... args) {
        Thread t = new Thread(() -> {
            try {
                Main.main(args);
            } catch (Exception ex) {
                // Wraps checked exceptions so the lambda fits Runnable; the exception ends only
                // this program thread.
                throw new RuntimeException(ex);
            }
        });
        // Daemon threads, so parked or hanging program threads do not keep the JVM alive after the
        // tests.
        t.setDaemon(true);
        programs.add(t);
        t.start();
        return t;
    }

    /** Waits (up to 10 s) for a ready frame or dialog (see Gui.ready) that passes the test. */
    static Window waitFor(Predicate<Window> test) throws InterruptedException {
        // 200 polls of 50 ms make the 10 s limit.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if ((w instanceof JFrame || w instanceof JDialog) && Gui.ready(w) && test.test(w))
                    return w;
            Thread.sleep(50);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no such window");
        return null;
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        return (JDialog) waitFor(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
    }

    /** Answers an option pane dialog with the given value. */
    static JOptionPane answer(JDialog d, Object input) throws Exception {
        JOptionPane pane = find(d, JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
            // A null input leaves the input value untouched, for message or confirm panes that
            // have no input field.
            if (input != null) pane.setInputValue(input);
            // Setting the value is what makes the pane's dialog close, as a button press would.
            pane.setValue(JOptionPane.OK_OPTION);
        });
        return pane;
    }

    static void waitForExit(int status) throws InterruptedException {
        // Polling stops as soon as any status arrives; the assertion then also fails if a
        // different status or more than one was recorded.
        for (int i = 0; i < 200 && exits.isEmpty(); i++) Thread.sleep(50);
        assertEquals(Arrays.asList(status), exits);
    }

    /**
     * Each row pairs a task name with the simple class name of the frame that task must open.
     */
    @ParameterizedTest
    @CsvSource({
        "backup, JBackup", "browser, JWebBrowser", "cashCount, JCashCount", "compare, JCompare",
        "emailClient, JEmailClient", "emailWatcher, JEmailWatcher", "font, FontViewer",
        "ftp, JFTP", "imageLoader, ImageLoader", "jukebox, JJukeBox", "memoryGauge, JMainFrame",
        "messenger, JMessenger", "mp3music, JMP3Player", "music, JPlayer",
        "newsletter, JNewsletterManager", "propertiesEditor, PropertiesEditor",
        "stopWatch, JAlarmClock"})
    void taskOpensItsWindowThatEndsTheProgramWhenClosed(String task, String window)
            throws Exception {
        start(task);
        JFrame frame = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals(window));
        // Closing the frame must neither just hide it nor be ignored.
        assertNotEquals(JFrame.HIDE_ON_CLOSE, frame.getDefaultCloseOperation());
        assertNotEquals(JFrame.DO_NOTHING_ON_CLOSE, frame.getDefaultCloseOperation());
        if (task.equals("memoryGauge")) assertNotNull(find(frame, JMemoryGauge.class));
        // Opening the window must not have ended the program.
        assertTrue(exits.isEmpty());
    }

    @Test
    void emailWatcherReadsTheSettingsFileGiven(@TempDir Path dir) throws Exception {
        File config = dir.resolve("watcher.properties").toFile();
        // The task passes only if the subject value from this file shows up as the whole text of
        // one of its text components.
        Files.writeString(config.toPath(), "subject=weekly mail check\n");
        start("emailWatcher", config.getPath());
        Window frame = waitFor(w -> w.getClass().getSimpleName().equals("JEmailWatcher"));
        assertTrue(hasText(frame, "weekly mail check"));
    }

    /**
     * Depth-first search for a text component whose whole text equals the given text.
     */
    static boolean hasText(Component c, String text) {
        if (c instanceof JTextComponent && text.equals(((JTextComponent) c).getText())) return true;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) if (hasText(child, text)) return true;
        return false;
    }

    @Test
    void odbcViewListsTheTablesOfTheDataSourceGiven() throws Exception {
        // Points the data source name launchertest, passed to the task below, at the in-memory H2
        // database created here.
        System.setProperty("odbc.launchertest", "jdbc:h2:mem:launchertest");
        // The connection stays open for the whole test, which keeps the named in-memory database
        // and its tables alive while the task reads them.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:launchertest");
             Statement st = con.createStatement()) {
            st.execute("CREATE TABLE ARTIST (ID INT, NAME VARCHAR(60))");
            st.execute("CREATE TABLE ALBUM (ID INT, ARTIST INT, TITLE VARCHAR(80))");
            start("odbcView", "launchertest");
            JFrame frame = (JFrame) waitFor(w -> find((Container) w, JDBCInfoPane.class) != null);
            assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
            TreeNode root = (TreeNode) find(frame, JTree.class).getModel().getRoot();
            // Expects ALBUM before ARTIST, the reverse of the order in which the tables were
            // created.
            assertEquals("[ALBUM, ARTIST]", Arrays.asList(root.getChildAt(0).toString(),
                root.getChildAt(1).toString()).toString());
        }
    }

    @Test
    void callcenterStartsWithTheSettingsFileGiven(@TempDir Path dir) throws Exception {
        File ini = dir.resolve("callcenter.ini").toFile();
        // Data files go to the temporary folder, while the script and exchange settings come from
        // the examples folder, resolved against the working directory.
        Files.writeString(ini.toPath(), "prospectFile=" + dir.resolve("prospects.dat")
            + "\nprofileFile=" + dir.resolve("profiles.dat")
            + "\nscriptFile=" + new File("examples/callcenter/script.xml").getAbsolutePath()
            + "\nexchangePropertiesFile="
            + new File("examples/callcenter/exchange.properties").getAbsolutePath() + "\n");
        start("callcenter", ini.getPath());
        waitFor(w -> w.getClass().getSimpleName().equals("JCallCenter"));
        assertTrue(exits.isEmpty());
    }

    @Test
    void cddbCheckerAsksForTheCollectionFolderAndShowsIt(@TempDir Path dir) throws Exception {
        start("cddbChecker");
        JDialog d = waitForDialog("CD collection folder");
        JFileChooser chooser = find(d, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the temporary folder and approving it answers the chooser as a user would.
            chooser.setSelectedFile(dir.toFile());
            chooser.approveSelection();
        });
        waitFor(w -> w.getClass().getSimpleName().equals("JCDCol"));
    }

    @Test
    void chatClientIsChosenInTheOptionsDialog() throws Exception {
        start("chat");
        // Types client into the options input dialog and confirms it.
        answer(waitForDialog("Chat options"), "client");
        waitFor(w -> w.getClass().getSimpleName().equals("JChat"));
    }

    @Test
    void localGameIsChosenInTheOptionsDialogs() throws Exception {
        start("playGame");
        answer(waitForDialog("select network option"), "local");
        JDialog games = waitForDialog("select game");
        // Accepts whatever game the dialog preselects, so the test does not depend on the list of
        // games.
        answer(games, find(games, JOptionPane.class).getInitialSelectionValue());
        waitFor(w -> w.getClass().getSimpleName().equals("JGameFrame"));
    }

    @Test
    void aboutShowsTheAboutDialogThenEnds() throws Exception {
        start("about");
        JDialog about = (JDialog) waitFor(w -> w instanceof JDialog);
        assertTrue(about.isModal());
        // Disposing the modal dialog lets the program go on to exit with status 0.
        SwingUtilities.invokeAndWait(about::dispose);
        waitForExit(0);
    }

    @Test
    void showPropertiesListsSettingsAndSystemPropertiesThenEnds() throws Exception {
        start("showProperties");
        JDialog d = waitForDialog("Application and System Properties");
        JTable table = find(d, JTable.class);
        List<Object> keys = new ArrayList<Object>();
        // Column 0 holds the property keys; one application key and one system key are checked.
        for (int i = 0; i < table.getRowCount(); i++) keys.add(table.getValueAt(i, 0));
        assertTrue(keys.contains("application.version"));
        assertTrue(keys.contains("java.version"));
        answer(d, null);
        waitForExit(0);
    }

    @Test
    void unknownTaskIsAnsweredWithSelectionUnknownAfterTheVersionLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes program output reach the buffer as soon as it is printed.
        System.setOut(new PrintStream(buffer, true));
        try {
            start("noSuchTask");
            JOptionPane pane = find(waitFor(w -> w instanceof JDialog
                && find((Container) w, JOptionPane.class) != null), JOptionPane.class);
            assertEquals("selection unknown", pane.getMessage());
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
            waitForExit(0);
        } finally {
            System.setOut(out);
        }
        // The version line must come first in the output, and the unknown-selection message must
        // also be printed.
        assertTrue(buffer.toString().startsWith(Version.getVersionString()), buffer.toString());
        assertTrue(buffer.toString().contains("selection unknown"));
    }

    @Test
    void failingTaskShowsItsOwnErrorAndEndsWithStatusOne() throws Exception {
        start("odbcView", "noSuchDataSource");
        // The error dialog is titled with the exception's class name, and its message must name
        // the data source.
        JDialog d = waitForDialog("java.sql.SQLException");
        assertTrue(find(d, JOptionPane.class).getMessage().toString().contains("noSuchDataSource"));
        answer(d, null);
        waitForExit(1);
    }

    @Test
    void oldJavaVersionIsWarnedOfButTheTaskStillRuns() throws Exception {
        String version = System.getProperty("java.version");
        // A fake old version triggers the warning. The real value is restored once the warning is
        // answered, so later code and tests see it.
        System.setProperty("java.version", "1.4.2");
        try {
            start("memoryGauge");
            answer(waitForDialog("JRE version warning"), null);
        } finally {
            System.setProperty("java.version", version);
        }
        waitFor(w -> find((Container) w, JMemoryGauge.class) != null);
    }

    @Test
    void withoutArgumentsTheSortedTasksAreOfferedBehindTheSplash() throws Exception {
        start();
        JDialog d = waitForDialog("select an application");
        // The splash screen must still be showing while the task selection dialog is open.
        assertTrue(Arrays.stream(Window.getWindows())
            .anyMatch(w -> w instanceof SplashScreen && w.isShowing()));
        Object[] tasks = find(d, JOptionPane.class).getSelectionValues();
        List<Object> sorted = new ArrayList<Object>(Arrays.asList(tasks));
        // Sorting a copy by natural order; the offered list must already be in that order.
        sorted.sort(null);
        assertEquals(sorted, Arrays.asList(tasks));
        assertTrue(sorted.containsAll(Arrays.asList("about", "backup", "stopWatch", "odbcView")));
        // main and selectTask must not be offered as tasks.
        assertFalse(sorted.contains("main") || sorted.contains("selectTask"));
        answer(d, "compare");
        waitFor(w -> w.getClass().getSimpleName().equals("JCompare"));
    }

}
