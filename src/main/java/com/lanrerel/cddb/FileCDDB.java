package com.lanrerel.cddb;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Local CDDB of xmcd files in the directory cddb.local.dir (a system property of that name
 * overrides the setting): one folder per category holding a file per disc ID and the index of
 * its records.
 */
public class FileCDDB implements CDDB {

    static final String INDEX = "index";

    File directory;

    Hashtable<String, RecordSet> categories = new Hashtable<String, RecordSet>();

    public FileCDDB() throws IOException {
        this(System.getProperty("cddb.local.dir", Settings.getProperty("cddb.local.dir")));
    }

    FileCDDB(String directory) throws IOException {
        if (directory == null)
            throw new IOException("no local CDDB directory set (cddb.local.dir)");
        this.directory = new File(directory);
        if (!this.directory.isDirectory() && !this.directory.mkdirs())
            throw new IOException("cannot create " + directory);
        File[] dirs = this.directory.listFiles();
        for (int i = 0; i < dirs.length; i++) {
            if (new File(dirs[i], INDEX).isFile()) {
                RecordSet set = new RecordSet();
                set.importFromFile(new File(dirs[i], INDEX));
                categories.put(dirs[i].getName(), set);
            }
        }
    }

    public String[] getCategories() {
        String[] c = categories.keySet().toArray(new String[0]);
        Arrays.sort(c);
        return c;
    }

    /**
     * The records of the disc ID, one per category.
     */
    public CDDBRecord[] queryCD(CDID cd) {
        ArrayList<CDDBRecord> list = new ArrayList<CDDBRecord>();
        String[] c = getCategories();
        for (int i = 0; i < c.length; i++) {
            CDDBRecord r = categories.get(c[i]).getRecord(cd.getDiscID());
            if (r != null)
                list.add(r);
        }
        return list.toArray(new CDDBRecord[list.size()]);
    }

    public boolean isInDatabase(CDID cd) {
        return queryCD(cd).length > 0;
    }

    public CDInfo readCDInfo(CDDBRecord record) throws IOException {
        MyFile f = new MyFile(new File(directory, record.getCategory()), record.getDiscID());
        return new CDDBEntry(record, f.getContentAsString());
    }

    /**
     * Stores the text under the record's category and disc ID, replacing an older one.
     */
    public synchronized void writeCDInfo(CDInfo cdinfo) throws IOException {
        CDDBRecord r = cdinfo.getCDDBRecord();
        File dir = new File(directory, r.getCategory());
        dir.mkdirs();
        new MyFile(dir, r.getDiscID()).writeText(cdinfo.getXmcdContent(), false);
        RecordSet set = categories.get(r.getCategory());
        if (set == null) {
            set = new RecordSet();
            categories.put(r.getCategory(), set);
        }
        set.put(r);
        set.exportToFile(new File(dir, INDEX));
    }

    /**
     * Copies every record the server has for the disc and returns their number.
     */
    public int importCDInfoFromServer(CDID cd, CDDB server) throws IOException, CDDBProtocolException {
        CDDBRecord[] r = server.queryCD(cd);
        for (int i = 0; i < r.length; i++) {
            writeCDInfo(server.readCDInfo(r[i]));
        }
        return r.length;
    }
}
