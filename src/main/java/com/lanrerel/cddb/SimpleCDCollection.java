/*
 * Keeps a collection of CD identifiers in a set that is saved to a file inside a base directory,
 * and stores each CD's xmcd text in a file in the same directory named by its disc ID. The
 * constructor loads the set from that file, and each add or remove writes the whole set back.
 * Reading an entry parses its file into a CDDBEntry, and writing one checks the text with
 * CDDBXmcdParser first. Checked I/O, parse and format errors are rethrown as RuntimeException.
 */
package com.lanrerel.cddb;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class SimpleCDCollection implements CDCollection, Serializable {

    static final long serialVersionUID = -4237893991470959626L;

    /**
     * Name of the set file inside the base directory; each per-CD info file sits beside it under
     * its disc ID.
     */
    public final String CDSET_LOCATION = "cd.set";

    /**
     * Category given to every CDDBRecord built by getCDInfo.
     */
    public final String COL_CATEGORY = "custom";

    MyFile directory;

    CDSet cdset;

    /**
     * If the set file is missing, it is created empty and the collection starts empty; otherwise
     * the IDs it lists are imported into cdset. createNewFile throws IOException if the base
     * directory does not exist.
     */
    public SimpleCDCollection(File baseDirectory) throws IOException {
        this.directory = new MyFile(baseDirectory);
        File cfile = new File(directory, CDSET_LOCATION);
        this.cdset = new CDSet();
        if (!cfile.exists()) {
            cfile.createNewFile();
        } else {
            cdset.importFromFile(cfile);
        }
    }

    public boolean contains(CDID cd) {
        return cdset.contains(cd);
    }

    /**
     * cdset is changed before the export, so if the write fails with a RuntimeException the
     * in-memory set already holds the change. Returns whether the set changed.
     */
    public synchronized boolean addCD(CDID cd) {
        boolean b = cdset.add(cd);
        try {
            cdset.exportToFile(new File(directory, CDSET_LOCATION));
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized boolean removeCD(CDID cd) {
        boolean b = cdset.remove(cd);
        try {
            cdset.exportToFile(new File(directory, CDSET_LOCATION));
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the CD is not in the set or has no info file. The text is parsed only to
     * read the title, and the raw text is kept as the entry's content.
     */
    public synchronized CDInfo getCDInfo(CDID cd) {
        MyFile f = null;
        try {
            if (!cdset.contains(cd))
                return null;

            f = new MyFile(directory, cd.getDiscID());
            if (!f.exists())
                return null;

            String content = f.getContentAsString();
            CDDBXmcdParser parser = new CDDBXmcdParser(content);
            CDDBRecord r = new CDDBRecord(COL_CATEGORY, cd.getDiscID(),
                    parser.readTitle());
            return new CDDBEntry(r, content);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        } catch (XmcdFormatException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void setCDInfo(CDID cd, CDInfo info) {
        if (info == null)
            setCDInfo(cd, (String) null);
        else
            setCDInfo(cd, info.getXmcdContent());
    }

    public synchronized void setCDInfo(CDID cd, String xmcdString) {
        MyFile f = null;
        try {

            // The CD joins the set before any check below, so it stays a member even when its
            // content is then rejected.
            if (!contains(cd))
                addCD(cd);

            if (xmcdString == null) {
                f = new MyFile(directory, cd.getDiscID());
                if (f.exists())
                    f.delete();
                return;
            }
            CDDBXmcdParser parser = new CDDBXmcdParser(xmcdString);
            // Content is accepted only if its disc ID list includes this CD's ID; text listing
            // only other IDs throws before anything is written.
            if (!Arrays.asList(parser.readDiscIDs()).contains(cd.getDiscID()))
                throw new ParseException(
                        "discID in CD doesn't match CDInfo content", -1);

            String error = parser.checkForErrors();
            if (error != null)
                throw new ParseException("invalid content in CDInfo object: "
                        + error, -1);

            // Reached only after both checks pass, so rejected text never replaces a stored file.
            f = new MyFile(directory, cd.getDiscID());
            f.writeText(xmcdString, false);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        } catch (XmcdFormatException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read-only view backed by cdset, so later adds and removes show through it.
     */
    public Set<CDID> getCDSet() {
        return Collections.unmodifiableSet(cdset);
    }

    /**
     * Returns null for an unknown CD, an empty Properties for a member without an info file, and
     * otherwise the properties the parser reads from that file.
     */
    public Properties getCDProperties(CDID cd) {
        if (!cdset.contains(cd))
            return null;

        Properties p = new Properties();
        File f = new File(directory, cd.getDiscID());
        if (f.exists()) {
            try {
                CDDBXmcdParser parser = new CDDBXmcdParser(f);
                p.putAll(parser.getProperties());
            } catch (ParseException e) {
                throw new RuntimeException(e);
            } catch (XmcdFormatException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return p;
    }

    /**
     * Uses a case-sensitive substring match on each stored xmcd text, so an empty pattern matches
     * every CD that has an info file. Every search re-reads and re-parses each file, and one bad
     * file aborts the whole search.
     */
    public CDInfo[] searchContent(String pattern) {
        ArrayList<CDInfo> v = new ArrayList<CDInfo>();
        Iterator<CDID> i = cdset.iterator();
        while (i.hasNext()) {
            CDInfo e = getCDInfo(i.next());
            // CDs without a stored info file yield no CDInfo
            if (e != null && e.getXmcdContent().indexOf(pattern) > -1)
                v.add(e);
        }
        return v.toArray(new CDInfo[v.size()]);
    }

    
    /**
     * Prints each failure's message to standard error and goes on with the next CD; "ok done" is
     * printed only when none failed.
     */
    void verifyAll() {
        boolean ok = true;
        for (Iterator i = cdset.iterator(); i.hasNext();)
        {
            CDID cd = (CDID) i.next();
            try 
            {
                getCDInfo(cd);
            }
            catch (RuntimeException e){
                ok = false;
                System.err.println(e.getMessage());
            }
        }
        if (ok) System.out.println("ok done");
    }
}
