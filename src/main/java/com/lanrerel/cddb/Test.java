/*
 * Runs one-off tasks by hand against a SimpleCDCollection in a fixed directory, a file-based CDDB,
 * and an SQL CDDB reached over ODBC. main times a single call to test(), which here opens a
 * browser of the collection's compositions. The other methods check every stored entry, write
 * compositions to a serialized file and read them back, copy the collection into the SQL database,
 * or fetch data from FreeDB.
 */
package com.lanrerel.cddb;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Debug;
import com.lanrerel.util.JDBC;
import com.lanrerel.util.Stopwatch;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.Logger;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("unused")
class Test {

    File colDir = new File("d:\\stuff\\misc\\\\cdcollection");

    /**
     * Field initializers run before the constructor body, so the collection is loaded, or its set
     * file created, before the SQL connection is opened.
     */
    SimpleCDCollection cdcol = new SimpleCDCollection(colDir);

    FileCDDB db = new FileCDDB();

    SQLCDDB sqldb;

    public Test() throws IOException, SQLException {
        this.sqldb = new SQLCDDB(JDBC.getODBCConnection("CDDB"));
    }

    void verify() throws IOException {
        cdcol.verifyAll();
    }

    /**
     * Writes one Composition per CD as consecutive objects on a single stream; readFile reads that
     * same file back.
     */
    void writeFile() throws IOException, XmcdFormatException {
        File file = new File("d:\\temp\\cds.ser");
        System.out.println("number of CDs: " + cdcol.getCDSet().size());

        Vector<Composition> v = new Vector<Composition>();
        Iterator i = cdcol.getCDSet().iterator();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            while (i.hasNext())
            {
                CDID cd = (CDID) i.next();
                // The cast holds because SimpleCDCollection.getCDInfo builds its results as
                // CDDBEntry.
                CDDBEntry cdinfo = (CDDBEntry) cdcol.getCDInfo(cd);
                Composition comp = cdinfo.extractComposition(true);
                out.writeObject(comp);
            }
        } finally {
            // Closing in finally releases the file even when a lookup or write throws partway
            // through.
            out.close();
        }
    }

    void readFile() throws Exception {
        MyFile file = new MyFile("d:\\temp\\cds.ser");
        // Each composition is only counted, which checks that the whole file deserializes.
        Enumeration e = file.objectEnumerator(true, new Logger(new ConsoleLog()));
        int count = 0;
        while (e.hasMoreElements()) 
        {
            Composition c = (Composition)e.nextElement();
            count++;
        }
        System.out.println("compositions read: " + count);
    }

    void writeSQLCDDB() throws Exception {
        System.out.println("CDs in collection: " + cdcol.getCDSet().size());
        System.out.println("putting CDs into SQL database");
        int n = sqldb.importCDCollection(cdcol);
        System.out.println("\nCDs inserted: " + n);
    }

    /**
     * Reads the ID of the disc in the drive and queries FreeDB only when the file database does
     * not already have it.
     */
    void importCD() throws Exception {
        CDID cd = new CDDriveWin().getCDID();
        boolean b = db.isInDatabase(cd);
        System.out.print(cd);
        System.out.println(" already in database: " + b);
        if (!b) {
            System.out.println("importing information from FreeDB ..");
            FreeDB server = new FreeDB();
            int n = db.importCDInfoFromServer(cd, server);
            System.out.println("records imported: " + n);
        }
    }

    /**
     * Queries FreeDB for one chosen disc of the collection and prints the title of each returned
     * record.
     */
    void zivicd() throws Exception {
        Iterator i = cdcol.getCDSet().iterator();
        while (i.hasNext()) {
            CDID cd = (CDID) i.next();
            if (cd.getDiscID().equals("9e0f960c")) {
                FreeDB server = new FreeDB();
                CDDBRecord[] rec = server.queryCD(cd);
                for (int n = 0; n < rec.length; n++)
                    System.out.println(rec[n].getTitle());
            }
        }
    }

    /**
     * Builds a Composition per CD, sorts them by their natural order, and shows a list beside an
     * editable composition view. The editor starts on the first entry, so the collection must not
     * be empty.
     */
    void showCompositions() throws Exception {
        ArrayList<Composition> list = new ArrayList<Composition>();
        for (CDID cd: cdcol.getCDSet())
            list.add(new CDDBXmcdParser(cdcol.getCDInfo(cd)).extractComposition(true));
        
        Collections.sort(list);
        
        JPanel jpanel = new JPanel(new BorderLayout());
        final JComposition jc = new JComposition(list.get(0));
        jc.setEditable(true);
        DefaultListModel model = new DefaultListModel();
        for (Composition ci: list)
            model.addElement(ci);
        
        final JList jl = new JList(model);
        // Shows the selected composition in the editor. jc and jl are final so this anonymous
        // listener can use them.
        jl.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent ev) {
                jc.setComposition((Composition)jl.getSelectedValue());
            }
            
        });
        
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jl), jc);

        new JMainFrame(pane).setVisible(true);
    }
    
    /**
     * main runs whatever this calls.
     */
    void test() throws Exception {
        showCompositions();
    }

    public static void main(String[] args) throws Exception {
        // Uncaught exceptions on any thread, the Swing thread included, go to
        // Debug.dialogExceptionHandler. setVisible returns at once, so the time printed does not
        // include how long the window stays open.
        Thread.setDefaultUncaughtExceptionHandler(Debug.dialogExceptionHandler);
        Stopwatch sw = new Stopwatch();
        Test test = new Test();
        test.test();
        System.out.println("done in " + sw.elapsedAsString());
    }
}
