/*
 * Runs the server side: a NetConnectionServer passes client connections to a PunchDBServer that
 * wraps the given PunchDB. An NTP server runs on its own thread, and a window shows the log, a
 * consistency check button and the number of active connections. The shorter constructors supply
 * the standard port and a new Logger. A log writer recounts connections whenever a CONFIG-level
 * entry is logged, so the status text follows the logger instead of polling.
 */
package com.lanrerel.timeregister;

import com.lanrerel.net.NTPServer;
import com.lanrerel.net.NetConnection;
import com.lanrerel.net.NetConnectionServer;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.AbstractLogWriter;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This is the server component that serves a PunchDB to network clients
 * through a NetConnectionServer; it also runs an NTP server and shows the log.
 */
public class JPunchServer extends JMainFrame {
    static final long serialVersionUID = -4369141126049661917L;
    /**
     * Also the default port of JPunchClient, so clients and server meet on this port unless both
     * are given another.
     */
    static int standardPort = 2004;
    PunchDB db;
    int port;
    Logger logger;
    NetConnectionServer server;
    JTextArea logArea;
    NTPServer ntp;

    public JPunchServer (PunchDB db)
        throws IOException, PunchDBException, FormatException{
        this(db, standardPort);
    }
    
    public JPunchServer (PunchDB db, int port)
        throws IOException, PunchDBException, FormatException{
        this(db, port, new Logger());
    }
    
    public JPunchServer (PunchDB db, Logger logger)
        throws IOException, PunchDBException, FormatException{
        // A null logger is replaced here, while the four-argument constructor needs one.
        this(db, standardPort, logger != null ? logger : new Logger());
    }
    
    public JPunchServer (PunchDB db, int port, Logger logger)
    throws IOException, PunchDBException, FormatException{
        super ("PunchServer", true, true);
        this.db = db;
        this.port = port;
        this.logger = logger;
        // Registered before the server exists. updateActiveList returns early while server is
        // null, so entries logged during start-up do no harm.
        logger.addWriter(new AbstractLogWriter () {
            public void writeLogEntry(Object object) {
                LogEntry entry = (LogEntry)object;
                if (entry.getLevel().equals(Level.CONFIG)) updateActiveList();
            }
        });

        setDefaultCloseOperation(EXIT_ON_CLOSE);

        if (db == null) throw new NullPointerException ("db must not be null");
        if (logger == null) throw new NullPointerException ("logger must not be null");

        PunchDBServer dbs = new PunchDBServer (db, logger);
        ntp = new NTPServer ();
        Thread t = new Thread (ntp);
        // The NTP server runs on a separate thread so it does not block construction or the
        // window.
        t.start();
        
        // PunchDBServer.signature is the same value clients pass to
        // SocketConnection.createConnection.
        server = new NetConnectionServer (port, dbs, 
            PunchDBServer.signature, logger);
        server.start();

        logArea = new JTextArea(null, 10, 40);
        logArea.setEditable(false);
        JTextComponentLog tcl = new JTextComponentLog(logArea);
        tcl.setLimit(10000);
        logger.addWriter(tcl);
        getContentPane().add (new JScrollPane(logArea), BorderLayout.CENTER);

        JButton verifyButton = new JButton ("verify consistency");
        verifyButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ev) {
                logger.log(JPunchServer.this, Level.NORMAL, "performing consistency check");
                try {
                    // The check runs on the event dispatch thread, so the window does not respond
                    // until it finishes.
                    db.retrievePunchData(null, null, null, null).verifyConsistency();
                    logger.log(JPunchServer.this, Level.SUCCESS, "database verified");
                    JOptionPane.showMessageDialog(JPunchServer.this, "consistency verified",
                        "status OK", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    logger.log(JPunchServer.this, ex);
                    Menus.showExceptionDialog(JPunchServer.this, ex);
                }
            }
        });
        getContentPane().add (verifyButton, BorderLayout.NORTH);
        pack();
        // Sets the first status text now that server is assigned.
        updateActiveList();
    }

    //updates the status text with the number of active connections
    private void updateActiveList () {
        if (server == null) return;
        int count = 0;
        // Only connections that still have a socket count as active.
        for (NetConnection con : server.getNetConnections()) {
            if (con.getSocket() != null) count++;
        }
        updateStatusText("active connections: "+count);
    }

    /** Returns the underlying NTP server. */
    public NTPServer getNTPServer() {return ntp;}
    
    /** Gets the internet port this punch server is serving on. */
    public int getPort() {return port;}
    
    /** Gets the standard port of this punch server. */
    public static int getStandardPort() {return standardPort;}
    
    /** Gets the underlying Logger. */
    public Logger getLogger() {return logger;}
    
    /** Returns the underlying server. */
    public NetConnectionServer getServer() {return server;}
}
