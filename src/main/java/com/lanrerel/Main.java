/*
 * Launcher for a set of desktop tools: each public static method other than main starts one tool,
 * picked by name either from the first command-line argument or from a pop-up list of all such
 * names. main stores the arguments in a static field first so tasks can read an extra value from
 * args[1]. invoke prints version information, runs the chosen method reflectively and turns any
 * failure into a logged, audible error dialog followed by exit status 1. Several tasks end the JVM
 * themselves after a one-shot dialog.
 */
package com.lanrerel;

import com.lanrerel.cashregister.JCashCount;
import com.lanrerel.cddb.JCDChecker;
import com.lanrerel.game.GameServer;
import com.lanrerel.game.GameUtilities;
import com.lanrerel.game.JGameFrame;
import com.lanrerel.game.JPlayerClient;
import com.lanrerel.net.ChatServer;
import com.lanrerel.net.JChat;
import com.lanrerel.net.JFTP;
import com.lanrerel.net.JMessenger;
import com.lanrerel.net.JWebBrowser;
import com.lanrerel.net.mail.JEmailClient;
import com.lanrerel.net.mail.JEmailWatcher;
import com.lanrerel.net.mail.JNewsletterManager;
import com.lanrerel.sound.JJukeBox;
import com.lanrerel.sound.JMP3Player;
import com.lanrerel.sound.JPlayer;
import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Debug;
import com.lanrerel.util.JDBC;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.FontViewer;
import com.lanrerel.util.gui.ImageLoader;
import com.lanrerel.util.gui.JAlarmClock;
import com.lanrerel.util.gui.JBackup;
import com.lanrerel.util.gui.JCompare;
import com.lanrerel.util.gui.JDBCInfoPane;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JMemoryGauge;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.gui.PropertiesEditor;
import com.lanrerel.util.gui.SplashScreen;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class Main {

    /**
     * Full command line as passed to main; args[0] is the task name and some tasks read an
     * optional args[1].
     */
    static String [] args;

    /**
     * Sorted task names offered by selectTask, filled once by the constructor.
     */
    Vector<String> methods = new Vector<String>();

    // collects the names of all public static task methods except main
    private Main() {
        // getDeclaredMethods covers only methods declared in Main, and selectTask and invoke are
        // not public static, so they never appear as choices.
        Method[] m = this.getClass().getDeclaredMethods();
        for (int i=0; i<m.length; i++) {
            if (
                Modifier.isPublic(m[i].getModifiers()) && 
                Modifier.isStatic(m[i].getModifiers()) &&
                !"main".equals(m[i].getName())
            ) methods.add(m[i].getName());
        }
        Collections.sort(methods);
    }

    /**
     * Runs the task with the given name. Everything, including the version banner, sits inside one
     * catch of Throwable, so a failing task, a failing version lookup or a thrown dialog error all
     * end the same way.
     */
    void invoke(String description) {
        try {
            System.out.println(Version.getVersionString());
            // A Java version below the required one only warns; the task still runs after the
            // dialog is closed.
            if (!Version.checkJavaVersion()) JOptionPane.showMessageDialog(
                null,
                "you may have to upgrade your Java Runtime; this app requires JRE "
                + Settings.getProperty("application.required.java.version"), 
                "JRE version warning", 
                JOptionPane.WARNING_MESSAGE 
            );
            try {
                // Any declared no-argument method can be reached by name, including selectTask,
                // which is why this is passed as the instance; for the static tasks it is ignored.
                Main.class.getDeclaredMethod(description, (Class[])null)
                    .invoke(this, (Object[])null);
            }
            catch (NoSuchMethodException ex) {
                // An unknown name is not treated as an error: the user is told and the JVM exits
                // with status 0.
                System.out.println("selection unknown");
                JOptionPane.showMessageDialog(null, "selection unknown");
                System.exit(0);
            }
            catch (InvocationTargetException ex) {
                // Unwraps the task's own exception so the handler below reports its real type and
                // message rather than the reflection wrapper.
                throw ex.getCause();
            }
        }
        catch (Throwable t) {
            // Error path order: write the throwable to a temp file, beep, show its type and
            // message, print the stack trace to the console, then exit with status 1.
            Debug.printToTempFile(t);
            SoundPlayer.beep();
            JOptionPane.showMessageDialog(
                null, t.getMessage(), t.getClass().getName(), 
                    JOptionPane.ERROR_MESSAGE);
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Shows all task names in a selection dialog; cancelling exits with status 0, otherwise the
     * choice goes through invoke just like a command-line name.
     */
    public void selectTask() throws Exception {
        System.out.println("Locate pop-up dialog window and make a selection to continue ..");
        Object [] options = methods.toArray();
        String selection = (String)JOptionPane.showInputDialog(
            null,
            "What's your pick?",
            "select an application",
            JOptionPane.PLAIN_MESSAGE,
            null,
            options,
            null);

        if (selection==null) {
            System.out.println("Selection cancelled");
            System.exit(0);
        }
        invoke(selection);
    }

    public static void backup() {
        new JBackup(null, null, false).setVisible(true);
    }

    public static void memoryGauge() {
        new JMainFrame(new JMemoryGauge()).setVisible(true);
    }

    public static void cashCount() {
        new JCashCount().setVisible(true);
    }

    /**
     * Forwards at most one extra argument to the call-center entry point; with none it gets an
     * empty array.
     */
    public static void callcenter() {
        if (args.length>1) 
            com.lanrerel.callcenter.Main.main(new String [] {args[1]});
        else com.lanrerel.callcenter.Main.main(new String [] { });
    }

    public static void cddbChecker() throws Exception {
        JCDChecker.main(new String[0]);
    }

    public static void compare() {
        JCompare jc = new JCompare();
        jc.setDefaultCloseOperation(JCompare.EXIT_ON_CLOSE);
        jc.setVisible(true);
    }

    /**
     * System properties are added first and application settings second, so a key present in both
     * shows the application value; the JVM exits once the dialog is closed.
     */
    public static void showProperties() {
        Properties p = new Properties();
        p.putAll(System.getProperties());
        p.putAll(Settings.getProperties());
        JOptionPane.showMessageDialog(
            null, 
            new JScrollPane(Menus.makePropertiesTable(p,"key","value")),
            "Application and System Properties",
            JOptionPane.PLAIN_MESSAGE ); 
        System.exit(0);
    }

    public static void about() {
        Menus.showAboutDialog(null);
        System.exit(0);
    }

    public static void ftp() {
        JFTP ftp = new JFTP();
        ftp.setDefaultCloseOperation(JFTP.EXIT_ON_CLOSE);
        ftp.setVisible(true);
        System.out.println("starting JFTP ..");
    }

    public static void font() {
        FontViewer frame = new FontViewer();
        frame.setDefaultCloseOperation(FontViewer.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public static void imageLoader() {
        new ImageLoader().setVisible(true);
    }

    /**
     * The data source name comes from args[1] when given, else from an input dialog, and a
     * cancelled dialog passes null on to getODBCConnection.
     */
    public static void odbcView() throws SQLException {
        String dbname = null;
        if (args.length>1) dbname = args[1];
        else dbname = JOptionPane.showInputDialog("enter ODBC name:");
        JDBCInfoPane pane = new JDBCInfoPane(
            JDBC.getODBCConnection(dbname));
        JMainFrame frame = new JMainFrame(pane);
        frame.setDefaultCloseOperation(JMainFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public static void jukebox() {
        JJukeBox box = new JJukeBox();
        box.setDefaultCloseOperation(JPlayer.EXIT_ON_CLOSE);
        box.setVisible(true);
        System.out.println("starting JJukeBox ...");
    }

    public static void music() {
        JPlayer player = new JPlayer();
        player.setDefaultCloseOperation(JPlayer.EXIT_ON_CLOSE);
        player.setVisible(true);
        System.out.println("starting JPlayer ..");
    }

    /**
     * NoClassDefFoundError appears when the MP3 player's external decoding library is not on the
     * classpath; the user gets two explanatory dialogs and the JVM exits with status 1.
     */
    public static void mp3music() {
        try {
            JPlayer player = new JMP3Player();
            player.setDefaultCloseOperation(JPlayer.EXIT_ON_CLOSE);
            player.setVisible(true);
        }
        catch (NoClassDefFoundError e) {
            JOptionPane.showMessageDialog(
                null, 
                "could not find JavaLayer package from JavaZOOM ..",
                "required package not accessible",
                JOptionPane.ERROR_MESSAGE );
            JOptionPane.showMessageDialog(
                null, 
                "<html>you can download the required jar file from " +
                "www.javazoom.net/javalayer/javalayer.html<br>(it's free under GNU licensing)"+
                "<br>and make sure it's in your classpath",
                "suggestion",
                JOptionPane.PLAIN_MESSAGE );
            System.exit(1);
        }
    }

    /**
     * Asks whether to run the chat client or server; cancelling exits with status 0, and a server
     * that fails to start prints its stack trace and exits with status 1.
     */
    public static void chat() {
        String [] options = {"client", "server"};
        String selection = (String)JOptionPane.showInputDialog(
            null,
            "Select Server or Client",
            "Chat options",
            JOptionPane.PLAIN_MESSAGE,
            null,
            options,
            null);

        if (selection==null) {
            System.out.println("Selection cancelled");
            System.exit(0);
        }
        if (selection.equals("client")) {
            JChat chat = new JChat();
            chat.setDefaultCloseOperation(JChat.EXIT_ON_CLOSE);
            chat.setVisible(true);
            System.out.println("starting JChat ..");
        }
        if (selection.equals("server")) {
            try { ChatServer.startServerWithGUI(new Logger(new ConsoleLog())); }
            catch(IOException e) {e.printStackTrace(); System.exit(1);}
        }
    }

    public static void messenger() {
        try {
            JMessenger msg = new JMessenger();
            msg.setDefaultCloseOperation(JMessenger.EXIT_ON_CLOSE);
            msg.setVisible(true);
        }
        catch (IOException e) {
            Menus.showExceptionDialog(e);
            System.exit(1);
        }
    }

    public static void browser() {
        JWebBrowser browser = new JWebBrowser();
        browser.setDefaultCloseOperation(JWebBrowser.EXIT_ON_CLOSE);
        browser.setVisible(true);
        System.out.println("starting JWebBrowser ..");
    }

    public static void stopWatch() {
        JAlarmClock clock = new JAlarmClock();
        clock.setDefaultCloseOperation(JAlarmClock.EXIT_ON_CLOSE);
        clock.setVisible(true);
        System.out.println("starting JAlarmClock ..");
    }

    /**
     * Three modes: a local game frame, a network client for a chosen game, or a hosted game server
     * logging to the console; cancelling or an unrecognised choice exits with status 0.
     */
    public static void playGame() {
        String [] options = {"local", "network client", "host a game server"};
        String selection = (String)JOptionPane.showInputDialog(
            null,
            "choose how you want to play",
            "select network option",
            JOptionPane.PLAIN_MESSAGE,
            null,
            options,
            null);

        if (selection==null) {
            System.out.println("Selection cancelled");
            System.exit(0);
        }
        if (selection.equals("local")) {
            new JGameFrame(GameUtilities.selectJGamePlay()).setVisible(true);
            System.out.println("starting JGameFrame ..");
        }
        else if (selection.equals("network client")) {
            JPlayerClient client = new JPlayerClient(GameUtilities.selectJGamePlay());
            client.setDefaultCloseOperation(JPlayerClient.EXIT_ON_CLOSE);
            client.setVisible(true);
            System.out.println("starting JPlayerClient ..");
        }
        else if (selection.equals("host a game server")) {
            try { GameServer.startServerWithGUI(new Logger(new ConsoleLog())); }
            catch(IOException e) {e.printStackTrace(); System.exit(0);}
        }
        else {
            System.err.println("selection not recognized");
            System.exit(0);
        }
    }

    public static void newsletter() throws Exception {
        JNewsletterManager mgr = new JNewsletterManager();
        mgr.setDefaultCloseOperation(JNewsletterManager.EXIT_ON_CLOSE);
        mgr.setVisible(true);
    }

    public static void emailClient() throws Exception {
        JEmailClient client = new JEmailClient();
        client.setDefaultCloseOperation(JEmailClient.EXIT_ON_CLOSE);
        client.setVisible(true);
    }

    public static void emailWatcher() throws Exception {
        JEmailWatcher watcher = null;
        // A configuration file given after the task name is read from args[1]. Otherwise the
        // watcher starts with empty Properties.
        if (args.length>1) watcher = new JEmailWatcher(new File(args[1]));
        else watcher = new JEmailWatcher(new Properties());
        watcher.setDefaultCloseOperation(JEmailWatcher.EXIT_ON_CLOSE);
        watcher.setVisible(true);
    }

    public static void propertiesEditor() {
        new PropertiesEditor(System.getProperties()).setVisible(true);
    }

    /**
     * Installs the dialog-based handler for uncaught exceptions before anything else, so failures
     * on other threads, such as the Swing event thread, are reported too.
     */
    public static void main(String[] args) throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(Debug.dialogExceptionHandler);
        SplashScreen.splash().disposeAfter(3000);
        // Must be set before any task runs, since callcenter, odbcView and emailWatcher read
        // Main.args.
        Main.args = args;
        Main main = new Main();
        // No arguments opens the chooser; otherwise args[0] names the task directly.
        if (args.length<1) main.selectTask();
        else main.invoke(args[0]);
    }

}
