/*
 * Builds the client window: a punch station talks over a socket to the punch server, and its data
 * are shown in two tabs, a punch clock and a data analyser. The shorter constructors fill in the
 * standard server port and a new Logger and pass on to the four-argument one. That constructor
 * opens the connection and builds the database client, the clock and the station, then hands the
 * station to the generic constructor, which lays out the tabs.
 */
package com.lanrerel.timeregister;

import com.lanrerel.net.AtomicClock;
import com.lanrerel.net.SocketConnection;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * This is the graphical client.
 */
public class JPunchClient extends JMainFrame {
    static final long serialVersionUID = 3683230670330197879L;

    //the station specific information of this client
    PunchStation station;
    JTabbedPane tpane;

    //standard server constructors assuming default port
    public JPunchClient (String location, String serverName)
    throws IOException, PunchDBException, FormatException{
        this (location, serverName, JPunchServer.getStandardPort());
    }
    
    //standard server constructor
    public JPunchClient (String location, String serverName,
                         int port)
    throws IOException, PunchDBException, FormatException{
        this (location, serverName, port, new Logger());
    }
    
    //standard server constructor
    public JPunchClient (String location, String serverName,
                         Logger logger)
    throws IOException, PunchDBException, FormatException{
        this (location, serverName, JPunchServer.getStandardPort(), logger);
    }
    
    //standard server constructor
    public JPunchClient (String location, String serverName,
                         int port, Logger logger)
    throws IOException, PunchDBException, FormatException{
        // The connection carries PunchDBServer.signature, the same value the server gives its
        // NetConnectionServer.
        this (new PunchStation(new PunchDBClient(
            SocketConnection.createConnection(
                serverName, port, PunchDBServer.signature)),
            location, createAtomicClock(serverName, logger), logger)
        );
    }
    
    //generic client constructor
    public JPunchClient (PunchStation station) throws IOException, PunchDBException, FormatException {
        super("PunchClient", true, false);
        this.station = station;
        setDefaultCloseOperation (EXIT_ON_CLOSE);
        tpane = new JTabbedPane();
        ImageIcon icon = new ImageIcon(
            Settings.getResource("com/lanrerel/resource/image/sun/general/Edit16.gif")
            );
        // Tab order matters here: the analyser has to stay at index 1, which is the index
        // isAnalyserEnabled and setAnalyserEnabled use.
        tpane.addTab("PunchClock", icon, new JPunchClock(station));
        icon = new ImageIcon(
            Settings.getResource("com/lanrerel/resource/image/sun/general/Zoom16.gif")
            );
        tpane.addTab("Analyser", icon, new JPunchDataAnalyser(station.getPunchDB()));
        getContentPane().add(tpane);
        pack();
    }

    static AtomicClock createAtomicClock (String serverName, Logger logger) {
        // The clock is built from the punch server's host name, not from a separate time server.
        AtomicClock ac = new AtomicClock(serverName);
        // A daemon timer, so it alone does not keep the JVM alive. The clock task runs at once and
        // then every 1000*60*60*12 = 43,200,000 ms, which is every 12 hours.
        Timer timer = new Timer ("AtomicClockTimer", true);
        timer.schedule(ac.createTimerTask(logger), 0, 1000L*60*60*12);
        return ac;
    }

    public boolean isAnalyserEnabled() {return tpane.isEnabledAt(1);}
    public void setAnalyserEnabled (boolean flag) {tpane.setEnabledAt(1, flag);}

    public PunchStation getPunchStation() {return station;}
}
